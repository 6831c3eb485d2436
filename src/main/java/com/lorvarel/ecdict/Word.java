package com.lorvarel.ecdict;

import com.lorvarel.utils.IOUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public class Word {
	public String name;
	public String translated;
	public boolean chinese;
	/**
	 * A word made from a name and a translation alone is taken as Chinese; matchOnline gives the
	 * English ones.
	 */
	public Word(String name, String translated) {
		this.name = name;
		this.translated = translated;
		chinese = true;
	}
	/**
	 * One line of a book file: name, translation and chinese, separated by "#gap#". Line breaks in
	 * the translation are written as "#br#" so the word stays on its line. Null when name is null.
	 */
	public String dumps() {
		if(name == null) return null;
		return name+"#gap#"+translated.replace("\n", "#br#")+"#gap#"+chinese;
	}
	public static Word loads(String line) {
		String[] fields = line.split("#gap#");
		Word word = new Word(fields[0], fields[1].replace("#br#", "\n"));
		word.chinese = Boolean.parseBoolean(fields[2]);
		return word;
	}
	/**
	 * Asks the online dictionary. Null unless its first entry is this word, case aside, or when the
	 * request or its JSON fails.
	 */
	public static Word matchOnline(String word) {
		try {
			URL url = online("http://dict.youdao.com/suggest?num=1&doctype=json&q="+URLEncoder.encode(word, "utf-8"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			String text = new String(IOUtils.readBytes(connection.getInputStream()), StandardCharsets.UTF_8);
			JSONObject entry = new JSONObject(text).getJSONObject("data").getJSONArray("entries").getJSONObject(0);
			if(!entry.getString("entry").equalsIgnoreCase(word)) return null;
			Word matched = new Word(entry.getString("entry"), entry.getString("explain"));
			matched.chinese = false;
			return matched;
		} catch (IOException | JSONException e) {
			return null;
		}
	}
	/**
	 * The system property ecdict.server (for example http://127.0.0.1:8080), when set, takes the
	 * place of the scheme and host of an online service's address; its path and query stay.
	 */
	static URL online(String address) throws MalformedURLException {
		String server = System.getProperty("ecdict.server");
		if(server != null) {
			address = server + address.substring(address.indexOf('/', address.indexOf("//") + 2));
		}
		return new URL(address);
	}
	/**
	 * The same on every run, as recordings are stored under it.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(name, translated);
	}
}
