package com.tellelor.game;

import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps command names to the 2-byte numbers sent on the wire, as listed one "NAME=number" a line in
 * an internal file. Without Gdx running, the file is read from the class path.
 */
public class CommandTranslator {
	private final Map<Integer, String> codeByNumber = new HashMap<Integer, String>();
	private final Map<String, Integer> numberByCode = new HashMap<String, Integer>();

	public CommandTranslator(String fileName) throws Exception {
		InputStream in = Gdx.files != null ? Gdx.files.internal(fileName).read()
				: CommandTranslator.class.getClassLoader().getResourceAsStream(fileName);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				int i = line.indexOf('=');
				if (i > 0) {
					String code = line.substring(0, i).trim();
					Integer number = Integer.valueOf(line.substring(i + 1).trim());
					codeByNumber.put(number, code);
					numberByCode.put(code, number);
				}
			}
		} finally {
			in.close();
		}
	}

	/** The name of the number, or null. */
	public String getCommandCode(int number) {
		return codeByNumber.get(number);
	}

	/** The number of the name, or -1 when the list lacks it. */
	public int getCommandNumber(String code) {
		Integer number = numberByCode.get(code);
		return number == null ? -1 : number;
	}
}
