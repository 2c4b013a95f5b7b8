package com.garrevio.whitelabel.contextstack;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/** The live screens, the one in front last. */
public class ContextStack<T> {
    private final List<T> stack = new ArrayList<>();

    /** Puts the context in front, moving it there if it is already held. */
    public void push(T context) {
        stack.remove(context);
        stack.add(context);
    }

    public void remove(T context) {
        stack.remove(context);
    }

    @Nullable
    public T peek() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }
}
