/*
 * Keeps the in-memory list of WordBooks in step with the .wb files in one folder. Each changing
 * method touches the list and the file together, returns a boolean and sets error to a code
 * string, or to null on success. The constructor only validates the path, and the list stays empty
 * until loadWordBooks fills it. Book names act as keys because they form the file names.
 */
package com.lorvarel.ecdict;

import java.io.File;
import java.util.ArrayList;

public class WordBookStream {
	public ArrayList<WordBook> wordBooks = new ArrayList<WordBook>();
	public String path;
	public String error;
	/**
	 * An invalid path does not throw; it only sets error.
	 */
	public WordBookStream(String wordBooksPath) {
		path = wordBooksPath;
		checkPath();
	}

	public boolean checkPath(){
		if(path == null) {
			error = "PathNullException";
			return false;
		}
		else if(path.equals("")) {
			error = "PathEmptyException";
			return false;
		}
		else {
			error = null;
		}
		return true;
	}

	/**
	 * Clears the list first. If the directory is missing or can't be listed, the list stays empty.
	 * A file with a bad header is skipped.
	 */
	public void loadWordBooks() {
		wordBooks.clear();
		File objFile = new File(path);
		File[] files = objFile.listFiles();
		if(files == null) return;
		for(File file:files) {
			// Backslashes become "/" because WordBook.loads takes the book name from the last "/"
			// segment.
			WordBook wordBook = WordBook.loads(file.getAbsolutePath().replace("\\","/"));
			if(wordBook != null) wordBooks.add(wordBook);
		}
	}

	/**
	 * The book joins the list before saving, so it stays listed even if the save fails.
	 */
	public boolean addBook(WordBook wordBook) {
		if(!checkExits(wordBook.name)) {
			wordBooks.add(wordBook);
			if(wordBook.save(path)) {
				error = null;
			} else {
				error = wordBook.error;
				return false;
			}
		} else {
			error = "WordBookAlreadyExitsException";
			return false;
		}
		return true;
	}

	/**
	 * Checks only the loaded list, not the files on disk.
	 */
	public boolean checkExits(String name) {
		for(WordBook wordBook:wordBooks) {
			if(wordBook.name.equals(name)) return true;
		}
		return false;
	}

	/**
	 * Removes the first book whose name matches exactly.
	 */
	public boolean removeBook(String bookName) {
		int index = -1;
		try{
			for(int i = 0;i<wordBooks.size();i++) {
				if(wordBooks.get(i).name.equals(bookName)) {
					index = i;
					break;
				}
			}
			if(index == -1) {
				error = "BookNotFoundException";
				return false;
			}
			return removeBook(index);
		} catch(Exception e) {
			error = e.toString();
			return false;
		}
	}

	/**
	 * The entry leaves the list before the delete, so a failed delete still drops it from memory.
	 */
	public boolean removeBook(int index) {
		if(index > -1 && index < wordBooks.size()) {
			File file = new File(path+"/"+wordBooks.get(index).name+".wb");
			wordBooks.remove(index);
			if(file.delete()) {
				error = null;
				return true;
			} else {
				error = "DeleteFileException";
				return false;
			}
		} else {
			error = "IndexOutOfBound";
			return false;
		}
	}

	/**
	 * The duplicate check also sees this book's own name, so renaming a book to its current name
	 * fails.
	 */
	public boolean renameBook(int index, String name) {
		if(index < 0 || index > wordBooks.size() - 1) {
			error = "OutOfBoundException";
			return false;
		}
		else if(checkExits(name)) {
			error = "BookNameDuplicateException";
			return false;
		}
		try{
			File oldFile = new File(getBookPath(index));
			// The old file is deleted before the new one is saved. If the save then fails, the
			// book keeps its new name in memory with no file on disk.
			if(oldFile.delete()) { 
				wordBooks.get(index).name = name;
				if(wordBooks.get(index).save(path)) {
					error = null;
				}
				else {
					error = wordBooks.get(index).error;
					return false;
				}
			} 
			else {
				error = "DeleteOldFileException";
				return false;
			}
		}
		catch(Exception e) {
			error = e.toString();
			return false;
		}
		return true;
	}

	public String getBookPath(int index) {
		return path+"/"+wordBooks.get(index).name+".wb";
	}


}
