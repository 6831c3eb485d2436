/*
 * Resolves a word and an accent type to a local .m4a file in a US or GB subfolder, named by the
 * word's hashCode(), and downloads audio into the same layout. Non-Chinese words are fetched from
 * the Youdao dictvoice service, which is passed the type as given. Chinese words are spoken by
 * Baidu's TTS from the word plus its translation, and only type 0 is fetched for them.
 * getPronunciation returns a path only when the file already exists on disk.
 */
package com.lorvarel.ecdict;

import com.lorvarel.utils.IOUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class PronunciationStream {
	private String path;
	public PronunciationStream(String pronunciationPath) {
		path = pronunciationPath;
	}
	
	/**
	 * Uses the folder given to the constructor and no meaning, so the result is an existing file's
	 * absolute path or null.
	 */
	public String getPronunciation(Word word,int type) {
		return getPronunciation(word, path, null, type);
	}
	
	/**
	 * Any non-null meaning gives null. Type 0 picks US and every other type picks GB, except that
	 * Chinese words always map to US.
	 */
	public String getPronunciation(Word word,String pronPath,String meaning,int type){
		if(meaning == null) {
			String fileName = "";
			// Chinese words only have one recording, stored with the US ones
			if(type == 0 || word.chinese) {
				fileName = pronPath+"/US/"+word.hashCode()+".m4a";
			}
			else {
				fileName = pronPath+"/GB/"+word.hashCode()+".m4a";
			}
			File objFile = new File(fileName);
			return objFile.exists() ? objFile.getAbsolutePath() : null;
		}
		else {
			return null;
		}
	}
	
	public boolean downloadPronunciation(Word word,int type){
		// A Chinese word has only a US recording, so any other type counts as done without a
		// request.
		if(word.chinese && type != 0) {
			return true;
		}
		try {
			String encWord;
			if(word.chinese) {
				encWord = URLEncoder.encode(String.format("%s。组词：%s", word.name,word.translated),"utf-8");
			} else {
				encWord = URLEncoder.encode(word.name,"utf-8");
			}
			URL url;
			if(!word.chinese) {
				url = Word.online("http://dict.youdao.com/dictvoice?type=" + type + "&audio=" + encWord);
			} else {
				url = Word.online("https://fanyi.baidu.com/gettts?lan=zh&text="+encWord+"&spd=5&source=web");
			}
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Chinese requests send a browser User-Agent and a Baidu Referer, and ask for an
			// uncompressed byte range starting at 0.
			if(word.chinese){
				connection.addRequestProperty("Accept-Encoding","identity;q=1, *;q=0");
				connection.addRequestProperty("Range","bytes=0-");
				connection.addRequestProperty("Referer","https://fanyi.baidu.com/");
				connection.addRequestProperty("User-Agent","Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/86.0.4240.112 Safari/537.36");
			}
			byte[] data = IOUtils.readBytes(connection.getInputStream());
			String fileName = "";
			// The file is saved under the constructor's folder, even when lookups were made with
			// another pronPath.
			if(type == 0) {
				fileName = path+"/US/"+word.hashCode()+".m4a";
			}
			else if(type == 1) {
				fileName = path+"/GB/"+word.hashCode()+".m4a";
			}
			return IOUtils.fileWriteBytes(fileName, data);
		} catch (MalformedURLException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		
	}
	
	
}
