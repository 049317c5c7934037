package jp.ixdazo.scriptdirector.modules;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;

public class DataFile {

	private int number;
	private File file;
	private AbstractList<Data> dataList;
	

	public DataFile(String line){
		analyze(line);
	}

	// Parses a definition line of the form "D,<number>,<file>"
	private void analyze(String line){
		if (line.startsWith("D,") ){
			String s = line.substring(2);
			int i = s.indexOf(",") ;
			if (i != -1){
				// "D,2,data/a.csv" gives number 2 and file data/a.csv; everything after the second
				// comma is the path, and a non-numeric number throws NumberFormatException.
				number = Integer.parseInt(s.substring(0,i));
				file = new File(s.substring(i+1));
			}else{
				// After a malformed line only a message is printed, leaving number at 0 and file
				// null.
				System.err.println("ファイル番号、もしくはファイル名が定義されていません :" + line);				
			}
		}else{
			System.err.println("データファイルの定義行の形式が不正です。 :" + line);
		}
	}

	public DataFile(int number, File file){
		this.number = number;
		this.file = file;
	}
			
	public int getLineNumber(){
		int result = 0;
		getDataList();
		if (dataList == null){
			result = 0;
		}else{
			result = dataList.size();
		}
		return result;
	}
	
	public int getNumber(){
		return number;
	}
	
	public File getFile(){
		return file;
	}
	
	public AbstractList<Data> getDataList(){
		if (dataList == null){
			try{
				if (file.exists()){
					BufferedReader reader = new BufferedReader(new FileReader(file));
					// The list is assigned before reading, so an IOException partway through keeps
					// the rows read so far in the cache.
					dataList = new ArrayList<Data>();
					String line;
					while((line = reader.readLine()) != null){
						dataList.add(new Data(line));
					}
				}
			}catch(IOException ioe){
				ioe.printStackTrace();
			}
			
		}
		return dataList;
	}
	
	
	public Iterator<Data> getDataIterator(){
		Iterator<Data> result = null;
		getDataList();
		if (dataList != null){
			result = dataList.iterator();
		}
		
		return result;
	}
	
	public void print(){
		System.out.println(this.getDataFileInfo());
	}
	
	public String getDataFileInfo(){
		return "ファイル種別 : " + number + "  ファイル名 : " + file.getPath();
	}
	
}
