/*
 * Supplies the tint programs behind Shader: each getter builds its program on the first call by
 * inserting one GLSL statement into the shared fragment template and pairing it with the shared
 * vertex shader, then returns that instance afterwards; a failed compile throws with the compiler
 * log.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Each program is compiled on first use. They take the vertex layout of the default SpriteBatch
 * shader.
 */
public class ShaderImpl implements Shader.IShader {

	/**
	 * Passes colour and texture coordinate through; the alpha scaling repeats the default
	 * SpriteBatch shader.
	 */
	private static final String VERTEX = "attribute vec4 " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
			+ "attribute vec4 " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
			+ "attribute vec2 " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
			+ "uniform mat4 u_projTrans;\n"
			+ "varying vec4 v_color;\n"
			+ "varying vec2 v_texCoords;\n"
			+ "void main() {\n"
			+ "	v_color = " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
			+ "	v_color.a = v_color.a * (255.0/254.0);\n"
			+ "	v_texCoords = " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
			+ "	gl_Position = u_projTrans * " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
			+ "}\n";

	/**
	 * String.format puts the effect statement at %s, where it changes c after texture and vertex
	 * colour are multiplied and before output.
	 */
	private static final String FRAGMENT = "#ifdef GL_ES\nprecision mediump float;\n#endif\n"
			+ "varying vec4 v_color;\n"
			+ "varying vec2 v_texCoords;\n"
			+ "uniform sampler2D u_texture;\n"
			+ "void main() {\n"
			+ "	vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
			+ "	%s\n"
			+ "	gl_FragColor = c;\n"
			+ "}\n";

	private ShaderProgram grayScale, darken, lighten;

	@Override
	public ShaderProgram grayScale() {
		if (grayScale == null) {
			// Sets all three channels to the weighted brightness, so alpha stays as drawn.
			grayScale = create("c.rgb = vec3(dot(c.rgb, vec3(0.299, 0.587, 0.114)));");
		}
		return grayScale;
	}

	@Override
	public ShaderProgram darken() {
		if (darken == null) {
			darken = create("c.rgb = c.rgb * 0.7;");
		}
		return darken;
	}

	@Override
	public ShaderProgram lighten() {
		if (lighten == null) {
			// Moves each channel 30% toward white, so 0.5 becomes 0.65.
			lighten = create("c.rgb = c.rgb + (1.0 - c.rgb) * 0.3;");
		}
		return lighten;
	}

	private static ShaderProgram create(String effect) {
		ShaderProgram program = new ShaderProgram(VERTEX, String.format(FRAGMENT, effect));
		if (!program.isCompiled()) {
			throw new GdxRuntimeException("Error compiling shader: " + program.getLog());
		}
		return program;
	}
}
