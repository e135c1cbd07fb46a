package net.lanlemex.viewer.data.model.server.banner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Представляет функциональность за анимирване на изгледа с примка от инструкции "репликация".<br/>
 */
public class BannerAnimation implements Serializable {

	/**
	 * Names in SerializedName are the wire values Gson maps, so renaming a constant is safe but
	 * changing a string breaks parsing of existing data.
	 */
	public enum AnimationType implements Serializable {
		
		// Индикация видим или не.
		@SerializedName("visible") VISIBLE,
		
		// Индикация за ротация на таргет изгледа.
		@SerializedName("rotate") ROTATE,
		
		// Индикация за мигане на на таргет изгледа.
		@SerializedName("blink") BLINK,
		
		// Индикация за анимиране на бекграунд цвета.
		@SerializedName("background_color")BACKGROUND_COLOR,
		
		// Индикация за анимиране на цвета на бордюра на таргет изгледа.
		@SerializedName("border_color") BORDER_COLOR,
		
		// Индикация за движение на целевия изглед между две точки.
		@SerializedName("move") MOVE,
		
		// Индикация за движение на целевия изглед по X оста.
		@SerializedName("x_move") X_MOVE,
		
		// Индикация за движение на целевия изглед по Y оста.
		@SerializedName("y_move") Y_MOVE,
		
		// Индикация за мащабиране на изгледа.
		@SerializedName("scale") SCALE
	}
	
	/** Инструкция за тип на анимацията.<br/> */
	@SerializedName("type")
	private AnimationType animationType;
	
	/** Колко пъти да се изпълни анимацията.<br/> */
	@SerializedName("repeat_count")
	private int repeatCount;
	
	/** Време за индикиране на продължителността на едно изпълнение.<br/> */
	@SerializedName("iteration_time")
	private float iterationTime;
	
	/** Начална стойност.<br/> */
	@SerializedName("start_value")
	private Object startValue;
	
	/** Крайна стойност.<br/> */
	@SerializedName("end_value")
	private Object endValue;
	
	/** Флаг, указващ дали анимацията връща с реверс след изпълнение.<br/> */
	private boolean reverse;
	
	/** Забавяне начало на анимация.<br/> */
	private float delay;

	/** Връща типа на анимацията, която е инструция за реплицираната анимация, която изгледа трябва да изпълни.<br/> */
	public AnimationType getAnimationType() {
		
		return animationType;
	}
	
	/** Връща броя на повтарянията на анимацията (без първото изпълнение).<br/> */
	public int getRepeatCount() {
		
		// The raw count includes the first run, so this returns the extra repeats only; for
		// example 3 becomes 2, and 0 or negative becomes 0.
		return repeatCount <= 0 ? 0 : repeatCount - 1;
	}
	
	/** Връща времето, което е необходимо за извиквана на една анимация.<br/> */
	public float getIterationTime() {
		
		return iterationTime;
	}
	
	/** Връща началната стойност на анимацията.<br/> */
	public Object getStartValue() {
		
		return startValue;
	}

	/** Връща крайна стойност на анимацията.<br/> */
	public Object getEndValue() {

		return endValue;
	}
	
	/** Връща стойност на флага, указващ дали анимацията се връща след изпълнение.<br/> */
	public boolean isReverse() {

		return reverse;
	}
	
	/** Връща стойността на забавянето начало на анимацията.<br/> */
	public float getDelay() {
		
		return delay;
	}
}
