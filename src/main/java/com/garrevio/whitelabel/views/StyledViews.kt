/*
 * Four AppCompat widgets with no behaviour of their own. Each has the (Context, AttributeSet)
 * constructor that layout inflation calls, and attrs defaults to null when a widget is built from
 * Kotlin code.
 */
package com.garrevio.whitelabel.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

// The brand's widgets, as the layouts name them.

class StyledButton(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs)

class TextViewStyled(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)

class EditTextSimple(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs)

class ImageViewStyled(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs)
