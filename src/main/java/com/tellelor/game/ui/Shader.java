package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Batch shaders for the tints of pressed, hovered and disabled widgets, from the installed IShader.
 */
public class Shader {

	public static interface IShader {
		ShaderProgram grayScale();

		ShaderProgram darken();

		ShaderProgram lighten();
	}

	private static IShader instance;

	public static void setInstance(IShader shader) {
		instance = shader;
	}

	public static ShaderProgram grayScale() {
		return instance.grayScale();
	}

	public static ShaderProgram darken() {
		return instance.darken();
	}

	public static ShaderProgram lighten() {
		return instance.lighten();
	}
}
