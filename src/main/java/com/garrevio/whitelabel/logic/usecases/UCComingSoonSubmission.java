/*
 * Posts a postcode and an e-mail address to the coming-soon endpoint and hands the server's parsed
 * answer back unchanged. Acceptance is read from result.status, and a rejected address from
 * result.errors.email.
 */
package com.garrevio.whitelabel.logic.usecases;

/** Leaves an e-mail address to be told when the business serves the postcode. */
public class UCComingSoonSubmission extends UseCase<UCComingSoonSubmission.Request, UCComingSoonSubmission.Response> {
    private final OrderingApi api;

    public UCComingSoonSubmission(OrderingApi api) {
        this.api = api;
    }

    /**
     * Request's fields are package-private, so code outside this package can build a request only
     * here.
     */
    public static Request createRequest(String email, String postcode) {
        Request request = new Request();
        request.email = email;
        request.postcode = postcode;
        return request;
    }

    @Override
    protected Response execute(Request request) throws Exception {
        return body(api.submitComingSoon(request));
    }

    public static class Request {
        String email;
        String postcode;
    }

    public static class Response {
        public Result result;
    }

    public static class Result {
        public boolean status;
        public Errors errors;
    }

    public static class Errors {
        public String email;
    }
}
