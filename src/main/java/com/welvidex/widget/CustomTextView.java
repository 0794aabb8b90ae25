/*
 * Lays out text on its own terms. breakLines splits each newline-separated paragraph, character by
 * character, into Line entries. onMeasure sizes the view from those lines, and onDraw paints them,
 * stretching wrapped lines to the full width. The lines list is rebuilt on every measure, so
 * onDraw shows the result of the latest onMeasure.
 */
package com.welvidex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 两端对齐的文本框：按字符自己断行，因宽度不够而折行的行把剩余空间平均分到字符之间，
 * 段落的最后一行左对齐。文字通过setViewText设置，字号、颜色、行距、字体样式和最多行数
 * 由自定义属性指定，超过最多行数时最后一行以"…"结尾。
 */
public class CustomTextView extends TextView {

	private static final String ELLIPSIS = "\u2026";

	private String viewText = "";//显示的文字
	private float lineSpacing;//行间距(px)
	private int maxLineCount;//最多行数，0表示不限
	private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	private final List<Line> lines = new ArrayList<Line>();

	/**
	 * 一行文字，justify为true时两端对齐
	 */
	private static class Line {
		String text;
		boolean justify;

		Line(String text, boolean justify) {
			this.text = text;
			this.justify = justify;
		}
	}

	public CustomTextView(Context context) {
		this(context, null);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView, defStyle, 0);
		float textSize = a.getDimension(R.styleable.CustomTextView_mytextSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		int textColor = a.getColor(R.styleable.CustomTextView_mytextColor, 0xFF333333);
		lineSpacing = a.getDimension(R.styleable.CustomTextView_lineSpacingExtra, 0);
		int typefaceStyle = a.getInt(R.styleable.CustomTextView_typeface, Typeface.NORMAL);
		maxLineCount = a.getInt(R.styleable.CustomTextView_maxLines, 0);
		a.recycle();

		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setTypeface(Typeface.defaultFromStyle(typefaceStyle));
	}

	/**
	 * 设置显示的文字，null按空文字处理
	 */
	public void setViewText(String text) {
		viewText = text == null ? "" : text;
		// The string is also handed to TextView; requestLayout is needed because lines are only
		// rebuilt in onMeasure.
		setText(viewText);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 先让TextView完成自身的测量，再用本控件自己的断行结果覆盖尺寸
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int padding = getPaddingLeft() + getPaddingRight();

		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			// 不折行时最长一段的宽度
			float longest = 0;
			// A limit of -1 keeps trailing empty strings, so text that ends in a newline still
			// yields a final empty paragraph.
			for (String paragraph : viewText.split("\n", -1)) {
				longest = Math.max(longest, paint.measureText(paragraph));
			}
			width = (int) Math.ceil(longest) + padding;
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		breakLines(width - padding);

		int contentHeight = 0;
		if (!lines.isEmpty()) {
			// Example: 3 lines of height 20 with 4 px spacing give 3·20 + 2·4 = 68 px; spacing is
			// added only between lines.
			contentHeight = (int) Math.ceil(lines.size() * getTextLineHeight()
					+ (lines.size() - 1) * lineSpacing);
		}
		setMeasuredDimension(width, resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	/**
	 * 一行文字的高度(不含行间距)
	 */
	private int getTextLineHeight() {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Rounded up so that measuring and drawing step by the same whole-pixel height.
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	/**
	 * 按可用宽度断行，结果放在lines中
	 */
	private void breakLines(int availableWidth) {
		lines.clear();
		if (viewText.length() == 0 || availableWidth <= 0) {
			return;
		}
		for (String paragraph : viewText.split("\n", -1)) {
			int start = 0;
			float lineWidth = 0;
			for (int i = 0; i < paragraph.length(); i++) {
				float charWidth = paint.measureText(paragraph, i, i + 1);
				// The i > start test keeps at least one character on each line, even one wider
				// than the width. Example: at width 100 with 30 px characters, "abcdefg" splits
				// into "abc", "def" and "g"; only the first two are justified.
				if (lineWidth + charWidth > availableWidth && i > start) {
					lines.add(new Line(paragraph.substring(start, i), true));
					start = i;
					lineWidth = 0;
				}
				lineWidth += charWidth;
			}
			lines.add(new Line(paragraph.substring(start), false));
		}
		if (maxLineCount > 0 && lines.size() > maxLineCount) {
			while (lines.size() > maxLineCount) {
				lines.remove(lines.size() - 1);
			}
			Line last = lines.get(lines.size() - 1);
			String text = last.text;
			// Characters are dropped from the end until the line plus "…" fits; if none fit, the
			// line becomes just "…".
			while (text.length() > 0 && paint.measureText(text + ELLIPSIS) > availableWidth) {
				text = text.substring(0, text.length() - 1);
			}
			last.text = text + ELLIPSIS;
			last.justify = false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 不调用super.onDraw，文字全部由本控件绘制
		int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		Paint.FontMetrics fm = paint.getFontMetrics();
		float lineHeight = getTextLineHeight();
		// ascent is negative, so the first baseline sits just far enough below the top padding for
		// the tallest glyphs.
		float baseline = getPaddingTop() - fm.ascent;
		for (Line line : lines) {
			// Single-character lines skip justification because drawJustifiedLine divides by
			// length minus one.
			if (line.justify && line.text.length() > 1) {
				drawJustifiedLine(canvas, line.text, baseline, availableWidth);
			} else {
				canvas.drawText(line.text, getPaddingLeft(), baseline, paint);
			}
			baseline += lineHeight + lineSpacing;
		}
	}

	/**
	 * 逐字绘制，把行尾剩余的宽度平均加到字符之间
	 */
	private void drawJustifiedLine(Canvas canvas, String text, float baseline, int availableWidth) {
		// Example: width 100 and "abc" at 30 px per character give a gap of 5 px after "a" and
		// after "b", so "c" ends at the right edge.
		float gap = (availableWidth - paint.measureText(text)) / (text.length() - 1);
		float x = getPaddingLeft();
		for (int i = 0; i < text.length(); i++) {
			String c = text.substring(i, i + 1);
			canvas.drawText(c, x, baseline, paint);
			x += paint.measureText(c) + gap;
		}
	}
}
