package com.zc.tanchi1.tools;

import android.content.Context;
import android.util.Xml;

import com.zc.tanchi1.R;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 该类用于检测服务器返回的xml数据中，是否包含错误，包括无数据，或者有错误代码
 * 
 */
public class XMLCheckError {
	
	/**
	 * 检测XML是否出错
	 * @param con
	 * @param xml_str
	 * @return
	 */
	public static XML_Resp check(Context con,String xml_str){
		// Fallback object, so the catch below has something to fill with result 1 and the
		// readxml_error text.
		XML_Resp resp = new XML_Resp();
		try {
			 // readXML_result rethrows its own parse errors unchecked, so malformed XML
			 // reaches the catch below.
			 resp = readXML_result(StringTOInputStream.StringTOInput(xml_str));
		} catch (Exception e) {
			e.printStackTrace();
			resp.setResult(1);
			resp.setMessage(con.getString(R.string.readxml_error));
		}
		return resp;
	}
	
	private static XML_Resp readXML_result(InputStream inStream) {
		// 获得 pull解析器对象
		XmlPullParser parser = Xml.newPullParser(); 
		try {
			// 指定解析的文件和编码格式
			parser.setInput(inStream, "UTF-8"); 
			// 获得事件类型  
			int eventType = parser.getEventType(); 
			// 保存
			XML_Resp resp = new XML_Resp();
			// 只要不是文档结束事件
			while (eventType != XmlPullParser.END_DOCUMENT) { 
				switch (eventType) {
				// 文档开始事件,可以进行数据初始化处理  
				case XmlPullParser.START_DOCUMENT: 
					break;
				// 开始元素事件
				case XmlPullParser.START_TAG: 
					//获得元素名
					String tagName = parser.getName();
					// 校验是否有错误的信息
					if (tagName.equalsIgnoreCase("result")) {
						// Integer.valueOf throws on non-numeric text, which the outer catch rethrows
						// to check; nextText also moves the parser to the matching end
						// tag.
						resp.setResult(Integer.valueOf(parser.nextText()));
					}
					if (tagName.equalsIgnoreCase("message")) {
						resp.setMessage(parser.nextText());
					}
					if (tagName.equalsIgnoreCase("totalcount")) {
						resp.setTotalcount(Integer.valueOf(parser.nextText()));
					}
					
					if (tagName.equalsIgnoreCase("pageSize")) {
						resp.setPageSize(Integer.valueOf(parser.nextText()));
					}
					
					if (tagName.equalsIgnoreCase("currentPage")) {
						resp.setCurrentPage(Integer.valueOf(parser.nextText()));
					}
					
					if (tagName.equalsIgnoreCase("totalPageCount")) {
						resp.setTotalPageCount(Integer.valueOf(parser.nextText()));
					}
					
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = parser.next();
			}
			inStream.close();
			return resp;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
