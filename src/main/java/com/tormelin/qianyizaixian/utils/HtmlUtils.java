/*
 * Parses an HTML fragment with jsoup and rewrites the inline style of every img, table, td and
 * iframe element so the content fits the screen width, then returns the re-serialized markup. Each
 * element's style attribute is split on semicolons. Any declaration containing "width:" is
 * replaced with width:98%, and any declaration still missing is appended. Elements with no style
 * attribute get a fixed style. Table cells also get word-wrap and word-break declarations so long
 * text breaks inside the cell.
 */
package com.tormelin.qianyizaixian.utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlUtils {
	/**
	 * Returns the whole serialized document, because Jsoup.parse wraps a fragment in html, head
	 * and body elements.
	 */
	public static String setJs(String html_str) {
		Document document = Jsoup.parse(html_str);
		Elements ele_Img = document.getElementsByTag("img");
		// Shared scratch buffer for all four loops, reset to empty before each element's style is
		// rebuilt so one element's text never carries into the next.
		String style_str = "";
		if (ele_Img.size() != 0) {
			for (Element e_Img : ele_Img) {
				if (e_Img.hasAttr("style")) {
					String str = e_Img.attributes().get("style");
					// Example: "height:10px;width:300px" splits into two parts and is rebuilt as
					// "height:10px;width:98%;". An empty style splits into one empty part and
					// becomes ";width:98%;".
					String[] Img_type = str.split(";");
					boolean haswidth = false;
					for (int i = 0; i < Img_type.length; i++) {
						// A substring match, so max-width: or min-width: declarations are replaced
						// with width:98% as well.
						if (Img_type[i].contains("width:")) {
							Img_type[i] = "width:98%";
							haswidth = true;
						}
					}
					style_str = "";
					for (int i = 0; i < Img_type.length; i++) {
						style_str += Img_type[i] + ";";
					}
					if (!haswidth) {
						style_str += "width:98%;";
					}
					e_Img.attr("style", style_str);
				} else {
					// With no existing style the value is set without a trailing semicolon.
					e_Img.attr("style", "width:98%");
				}
			}

		}
		Elements ele_table = document.getElementsByTag("table");
		if (ele_table.size() != 0) {
			for (Element e_table : ele_table) {
				if (e_table.hasAttr("style")) {
					String str = e_table.attributes().get("style");
					String[] table_type = str.split(";");
					boolean haswidth = false;
					for (int i = 0; i < table_type.length; i++) {
						if (table_type[i].contains("width:")) {
							table_type[i] = "width:98%";
							haswidth = true;
						}
					}
					style_str = "";
					for (int i = 0; i < table_type.length; i++) {
						style_str += table_type[i] + ";";
					}
					if (!haswidth) {
						style_str += "width:98%;";
					}

					e_table.attr("style", style_str);
				} else {
					e_table.attr("style", "width:98%");
				}
			}

		}
		Elements ele_td = document.getElementsByTag("td");
		if (ele_td.size() != 0) {
			for (Element e_td : ele_td) {
				if (e_td.hasAttr("style")) {
					String str = e_td.attributes().get("style");
					String[] td_type = str.split(";");
					boolean haswidth = false;
					boolean haswrap = false;
					boolean hasbreak = false;
					// Each part is checked against all three properties in turn, and any part that
					// matches is overwritten with the fixed declaration.
					for (int i = 0; i < td_type.length; i++) {
						if (td_type[i].contains("width:")) {
							td_type[i] = "width:98%";
							haswidth = true;
						}
						if (td_type[i].contains("word-wrap:")) {
							td_type[i] = "word-wrap : break-word";
							haswrap = true;
						}
						if (td_type[i].contains("word-break:")) {
							td_type[i] = "word-break: break-all";
							hasbreak = true;
						}
					}
					style_str = "";
					for (int i = 0; i < td_type.length; i++) {
						style_str += td_type[i] + ";";
					}
					if (!haswidth) {
						style_str += "width:98%;";
					}
					if (!haswrap) {
						style_str += "word-wrap : break-word;";
					}
					if (!hasbreak) {
						style_str += "word-break: break-all;";
					}
					e_td.attr("style", style_str);
				} else {
					// Cells without a style get all three declarations at once.
					e_td.attr("style",
							"width:98%;word-wrap : break-word;word-break: break-all;");
				}
			}

		}
		Elements ele_iframe = document.getElementsByTag("iframe");
		if (ele_iframe.size() != 0) {
			for (Element e_iframe : ele_iframe) {
				if (e_iframe.hasAttr("style")) {
					String str = e_iframe.attributes().get("style");
					String[] Img_type = str.split(";");
					boolean haswidth = false;
					for (int i = 0; i < Img_type.length; i++) {
						if (Img_type[i].contains("width:")) {
							Img_type[i] = "width:98%";
							haswidth = true;
						}
					}

					style_str = "";
					for (int i = 0; i < Img_type.length; i++) {
						style_str += Img_type[i] + ";";
					}
					if (!haswidth) {
						style_str += "width:98%;";
					}
					e_iframe.attr("style", style_str);
				} else {
					e_iframe.attr("style", "width:98%");
				}
			}
		}
		return document.toString();
	}
}
