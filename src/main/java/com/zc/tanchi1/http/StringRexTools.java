/*
 * Generates Java bean source files from field descriptions and writes them to a fixed output
 * directory. generateFromDataDir builds one class per file in a fixed input directory, taking the
 * class name from the file name and the property names from comma-separated entries.
 * generateFromHtml reads one HTML file, collects the table names first, then pairs the i-th table
 * with the i-th name and takes property names from every row after the first. Both fill a
 * CommonFile with matching lists of original and capitalized names and pass it to createFile,
 * which builds the source as one string for writeFile; the HTML path also emits a Json wrapper
 * class through createFileJson.
 */
package com.zc.tanchi1.http;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringRexTools {

	public static void main(String[] args) throws UnsupportedEncodingException {
		String  s="";
		System.out.println(s.getBytes("").length);
		 System.out.println(s.getBytes("").length);
		 System.out.println(s.getBytes("iso8859-1").length);
		 System.out.println(s.getBytes("utf-8").length);
		 for(int i=0;i<s.toCharArray().length;i++){
			 // Characters 0 to 127 are the ASCII range, and each takes one byte in both UTF-8 and
			 // ISO-8859-1.
			 if(s.charAt(i)>=0 && s.charAt(i)<128){
				 System.out.println("");
			 }else{
				 System.out.println("");
			 }
		 }
		}
	/**
	 * 根据数据字典来生成javabean
	 */
	private static void generateFromDataDir()
	{
		// listFiles returns null when this directory does not exist, so in that case the loop
		// below throws a NullPointerException.
		File dirFile=new File("c:/dev/gen/data");
        File[] filelist=dirFile.listFiles();
        for(int i=0;i<filelist.length;i++) //遍历每个字典文件
        {
        	File file=filelist[i];
        	String content=readFile(file);
        	CommonFile cf=new CommonFile();
        	// The class name is the file name up to its first dot, used as-is without
        	// capitalizing: user.txt gives user.
        	cf.setClassname(file.getName().split("\\.")[0]);
        	ArrayList<String> proname=new ArrayList<String>();
        	String[] ss=content.split(",");
        	for(int j=0;j<ss.length;j++)
        	{
        		String s=ss[j];
        		Pattern pattern=Pattern.compile("");
    			Matcher m=pattern.matcher(s);
    			m.find();
    			String ret=m.group(1);
    			// Both lists are appended in the same step, so index j refers to the same property
    			// in each, which createFile relies on.
    			cf.getPropertyName().add(ret);
    			cf.getPropertyNameUpper().add(ToUpper(ret));
        	}
        	createFile(cf);
        }
	}
public void generateFromHtml()
	{
		
		//1.读入html文件
		String input="";
        
        File file=new File("");
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),"utf-8"));
            String tempString = null;
            int line = 1;
            // 一次读入一行，直到读入null为文件结束
            while ((tempString = reader.readLine()) != null) {
                // 显示行号
                System.out.println("line " + line + ": " + tempString);
                line++;
                // readLine strips line endings and none are added back, so the whole file becomes
                // one line. This lets the table pattern below span rows even though '.' does not
                // match newlines.
                input=input+tempString;
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        
        //2 获取table名称并转化为驼峰
        Pattern pattern=Pattern.compile("");
		Matcher m=pattern.matcher(input);
		ArrayList<String> ClassnameList=new ArrayList<String>();
		while(m.find())
		{
			String out=m.group(1);
			
			// Takes the second space-separated token, drops its first three characters and
			// capitalizes the rest: the token abcuser gives User.
			String s=out.split(" ")[1];
			ClassnameList.add(ToUpper(s.substring(3)));
		}
		
        //3 截取每个table
        pattern=Pattern.compile("<table[\\s\\S].*?</table>");
		m=pattern.matcher(input);
		ArrayList<CommonFile> cflist=new ArrayList<CommonFile>();
		int i=0;
		while(m.find())
		{
			String out=m.group();
			CommonFile cf=new CommonFile();
			// Tables are matched to names by order, so a table beyond the number of collected
			// names makes get throw an IndexOutOfBoundsException.
			cf.setClassname(ClassnameList.get(i));
			
			//4 截取table里每一行并提取字段语句
			Pattern p2=Pattern.compile("");
			Matcher m2=p2.matcher(out);
			
			int rownum=0;
			while(m2.find())
			{
				String out1=m2.group();
				rownum=rownum+1;
				System.out.println(rownum+": "+out1);
				
				//5 在每行里捉取字段名（跳过第一行）
				out1=out1.replace("", "");
				out1=out1.replace("", "");
				Pattern p3=Pattern.compile("");
				Matcher m3=p3.matcher(out1);
				ArrayList<String> l=new ArrayList<String>();
				// The first row of each table is skipped, and because && short-circuits, find only
				// runs on the later rows.
				if(rownum!=1 && m3.find())
				{
					String out2=m3.group(1);
					System.out.println(out2);
					cf.getPropertyName().add(out2);
					cf.getPropertyNameUpper().add(ToUpper(out2));
				}
				
			}
			System.out.println("------------------");
			i=i+1;
			cflist.add(cf);
		}
        
		
        
     // 生成javabean文件
		System.out.println("");
        for(int j=0;j<cflist.size();j++)
        {
        	createFile(cflist.get(j));
        	createFileJson(cflist.get(j));
        }
	}

/**
 * Returns the file's lines joined with no separator and echoes each one with a line number. On an
 * IOException it prints the trace and returns whatever was read before the failure, and the
 * finally block closes the reader on either path.
 */
public static String readFile(File file)
{
	//读入文件
			String input="";
			
	        BufferedReader reader = null;
	        try {
	            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),"utf-8"));
	            String tempString = null;
	            int line = 1;
	            // 一次读入一行，直到读入null为文件结束
	            while ((tempString = reader.readLine()) != null) {
	                // 显示行号
	                System.out.println("line " + line + ": " + tempString);
	                line++;
	                input=input+tempString;
	            }
	            reader.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            if (reader != null) {
	                try {
	                    reader.close();
	                } catch (IOException e1) {
	                }
	            }
	        }
     return input;
}
	
	/**
	 * Emits a wrapper class named after the bean plus Json, with an int Status field, a bean-typed
	 * Result field, a no-arg constructor and one that takes both values. Field names are
	 * capitalized while parameter names are not: for User it yields UserJson(int status, User
	 * result), which assigns Status = status and Result = result.
	 */
	private static void createFileJson(CommonFile cf)
	{
		//生成一个类
		String nl="\r\n";
		String packnameString="com.zc.tanchi1.common;";
		String f="package "+packnameString+nl+nl;
		f=f+"public class "+cf.getClassname()+"Json"+nl;
		f=f+"{"+nl;
		//生成构造函数1
		String constructor="public "+ cf.getClassname()+"Json(){"+nl+nl+nl+"}";
		//生成构造函数2
		String param="";
		String pro="";
		String fuzi="";
		String getset="";
		
			String s="status";
			String s1="Status";
			pro=pro+"\tprivate int "+s1+";"+nl;
			param=param+"int "+s;
			fuzi=fuzi+s1+" = "+s+";"+nl;
			getset=getset+	"public int get"+s1+"()"+nl+
					"{"+nl+
					"\treturn "+s1+";"+nl+
					"}"+nl+
					"public void set"+s1+"(int "+s+")"+nl+
					"{"+nl+
					"\t"+s1+" = "+s+";"+nl+
					"}"+nl+nl;
			
		    s="result";
			s1="Result";
			pro=pro+"\tprivate "+cf.getClassname()+" "+s1+";"+nl;
			param=param+", ";
			param=param+cf.getClassname()+" "+s;
			fuzi=fuzi+s1+" = "+s+";"+nl;
			getset=getset+	"public "+cf.getClassname()+" get"+s1+"()"+nl+
					"{"+nl+
					"\treturn "+s1+";"+nl+
					"}"+nl+
					"public void set"+s1+"("+cf.getClassname()+" "+s+")"+nl+
					"{"+nl+
					"\t"+s1+" = "+s+";"+nl+
					"}"+nl+nl;
			//生成构造函数2
			String constructor2="public "+cf.getClassname()+"Json("+param+")"+nl+
					  "{"+nl+
					 fuzi+nl+
					  "}"+nl;
		//组装
		f=f+pro+nl+constructor+nl+constructor2+nl+getset+nl;
		f=f+"}";
		//写成文件
		writeFile(cf.getClassname()+"Json",f);
	}
	
	private static void createFile(CommonFile cf)
	{
		//生成一个类
		String nl="\r\n";
		String packnameString="com.zc.tanchi1.common;";
		String f="package "+packnameString+nl+nl;
		f=f+"import java.io.Serializable;"+nl+nl;
		f=f+"public class "+cf.getClassname()+" implements Serializable"+nl;
		f=f+"{"+nl;
		//生成构造函数1
		String constructor="public "+ cf.getClassname()+"(){"+nl+nl+nl+"}";
		//生成构造函数2
		String param="";
		String pro="";
		String fuzi="";
		String getset="";
		// Each property adds a field under its original name and accessors under the capitalized
		// one: name gives private String name, getName(), setName(String Name), and a constructor
		// parameter String Name assigned by name = Name.
		for(int i=0;i<cf.getPropertyName().size();i++)
		{
			String s=cf.getPropertyNameUpper().get(i);
			String s1=cf.getPropertyName().get(i);
			pro=pro+"\tprivate String "+s1+";"+nl;
			if (i>0) param=param+", ";
			param=param+"String "+s;
			fuzi=fuzi+s1+" = "+s+";"+nl;
			getset=getset+	"public String get"+s+"()"+nl+
					"{"+nl+
					"\treturn "+s1+";"+nl+
					"}"+nl+
					"public void set"+s+"(String "+s+")"+nl+
					"{"+nl+
					"\t"+s1+" = "+s+";"+nl+
					"}"+nl+nl;
		}
		//生成构造函数2			
		String constructor2="public "+cf.getClassname()+"("+param+")"+nl+
				  "{"+nl+
				 fuzi+nl+
				  "}"+nl;
		//组装
		f=f+pro+nl+constructor+nl+constructor2+nl+getset+nl;
		f=f+"}";
		//写成文件
		writeFile(cf.getClassname(),f);
	}
	
	private static void writeFile(String classname,String f)
	{
		OutputStreamWriter write;
		BufferedWriter writer;
		try {
			//路径+ClassName+".java"
			File file =new File("c:\\dev\\gen\\code\\"+classname+".java");
            if (!file.exists())  file.createNewFile();                
			write = new OutputStreamWriter(new FileOutputStream(file),"UTF-8");
			writer =new BufferedWriter(write);  
            writer.write(f);
			writer.close();
		} catch (Exception e) {
			// Any failure is printed and swallowed, so callers go on to the next class without
			// learning that this one was not written.
			System.out.println("");
			e.printStackTrace();
		}
	}
	/**
	 * Capitalizes only the first character and keeps the rest: foodid gives Foodid. The name must
	 * be non-empty, since substring(0, 1) throws on an empty string.
	 */
	private static String ToUpper(String name)
	{//将第一个字母变成大写
		String chrfirst=name.substring(0, 1);
		String strlast=name.substring(1,name.length());
		return chrfirst.toUpperCase()+strlast;
	}
}
