/*
 * Immutable Crouton display settings built by the nested Builder: each setter stores one value and
 * returns the builder for chaining, and build copies the three values into final fields.
 */
package com.welvidex.widget.crouton;

/**
 * Crouton的显示配置：显示时长和进出场动画。用Builder创建。
 */
public class Configuration {

	final int durationInMilliseconds;//显示时长(毫秒)
	final int inAnimationResId;//进场动画资源id，0表示没有动画
	final int outAnimationResId;//出场动画资源id，0表示没有动画

	private Configuration(Builder builder) {
		this.durationInMilliseconds = builder.durationInMilliseconds;
		this.inAnimationResId = builder.inAnimationResId;
		this.outAnimationResId = builder.outAnimationResId;
	}

	public static class Builder {
		/**
		 * Setters that are never called leave these defaults, so a bare build gives three seconds
		 * with no animations.
		 */
		private int durationInMilliseconds = 3000;
		private int inAnimationResId = 0;
		private int outAnimationResId = 0;

		/**
		 * 显示时长(毫秒)，默认3000
		 */
		public Builder setDuration(int duration) {
			// There is no range check; Crouton hands this value straight to Handler.postDelayed.
			this.durationInMilliseconds = duration;
			return this;
		}

		/**
		 * 进场动画资源id
		 */
		public Builder setInAnimation(int inAnimationResId) {
			this.inAnimationResId = inAnimationResId;
			return this;
		}

		/**
		 * 出场动画资源id
		 */
		public Builder setOutAnimation(int outAnimationResId) {
			this.outAnimationResId = outAnimationResId;
			return this;
		}

		public Configuration build() {
			return new Configuration(this);
		}
	}
}
