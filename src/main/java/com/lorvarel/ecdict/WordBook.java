/*
 * Holds a named word list with a use count and a "last" field, and stores it as "<name>.wb" in a
 * given folder. dumps writes a header "name#gap#times#gap#last" and then one line per word from
 * Word.dumps; loads parses that format back.
 */
package com.lorvarel.ecdict;

import com.lorvarel.utils.IOUtils;

import java.util.ArrayList;

public class WordBook {
	public String name;
	public int times = 0;
	public String last;
	public ArrayList<Word> words = new ArrayList<Word>();
	public String error;
	public boolean save(String path) {
		String filePath = path + "/" + name + ".wb";
		if(!IOUtils.checkFile(filePath)) {
			IOUtils.println(filePath);
			error = "CreateFileFailed";
			return false;
		}
		return IOUtils.fileWriteString(filePath, dumps());
	}
	public String dumps() {
		String dump;
		if(name == null) return null;
		// String.split drops trailing empty parts, so an empty last would split into 2 parts and
		// loads would reject the file. A single space keeps it at 3.
		if(last == null) last = " ";
		// header line: name, times and last, separated by "#gap#"; one word per following line
		dump = name+"#gap#"+times+"#gap#"+last;
		for (Word word : words) {
			if(word == null) continue;
			dump += "\n";
			String append = word.dumps();
			if(append == null) continue;
			dump+=append;
		}
		return dump;
	}
	/**
	 * The name is first taken from the file name and then replaced by the header's name.
	 */
	public static WordBook loads(String path) {
		WordBook wordBook = new WordBook();
		String[] nodes = path.split("/");
		wordBook.name = nodes[nodes.length-1].replace(".wb", "");
		String[] lines = IOUtils.readFileString(path).split("\n");
		for(int i = 0;i < lines.length;i++){
			if(i == 0) {
				String[] info = lines[i].split("#gap#");
				// A header that doesn't split into exactly three parts makes the whole book load
				// as null.
				if(info.length != 3) return null;
				wordBook.name = info[0];
				// An empty count field leaves times at 0.
				if(!info[1].equals("")) {
					wordBook.times = Integer.parseInt(info[1]);
				}
				wordBook.last = info[2];
			} else {
				wordBook.words.add(Word.loads(lines[i]));
			}
		}
		return wordBook;
	}
	public boolean isExist(Word word) {
		return isExist(word.name);
	}
	public boolean isExist(String word) {
		for(Word one : words) {
			// Matches on exact, case-sensitive name.
			if(word.equals(one.name)) return true;
		}
		return false;
	}
}
