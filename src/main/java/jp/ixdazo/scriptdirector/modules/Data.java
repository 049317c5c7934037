/*
 * Holds one raw line of a data file together with its fields split at each comma; DataFile builds
 * one per line it reads.
 */
package jp.ixdazo.scriptdirector.modules;

import java.util.AbstractList;
import java.util.ArrayList;

public class Data {
	public Data(String line){
		setLine(line);
		analyze(line);
	}
	
	private String line;

	private AbstractList<String> list;
	
	// Splits the line on commas
	private void analyze(String line){
		String analyzeString = line;
		int i; 
		list = new ArrayList<String>();
		
		// There is no quoting: "a,,b" gives "a", "", "b", a trailing comma adds an empty last
		// field, and a line without commas is one field.
		i = analyzeString.indexOf(",");
		while (i != -1){
			String argString = analyzeString.substring(0,i);
			analyzeString = analyzeString.substring(i + 1);
			list.add(argString);
			i = analyzeString.indexOf(",");
		}
		
		list.add(analyzeString);
	}
	
	
	public void setLine(String line) {
		this.line = line;
	}



	public String getLine() {
		return line;
	}


	/**
	 * Replaces the fields without changing the stored line.
	 */
	public void setList(AbstractList<String> list) {
		this.list = list;
	}


	public AbstractList<String> getList() {
		return list;
	}

	
}
