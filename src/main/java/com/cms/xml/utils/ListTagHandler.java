/*
 * Html.fromHtml tag handler that renders ul and ol items as tab-indented lines with a bullet or a
 * running number. handleTag is called for both opening and closing tags. itemToggle therefore
 * alternates, and only every other li call, the opening one, writes a marker.
 */
package com.cms.xml.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class ListTagHandler implements Html.TagHandler {

    boolean itemToggle = true;
    String listType = null;
    int orderedIndex = 1;

    @Override
    public void handleTag(boolean opening, String tag, Editable output,
                          XMLReader xmlReader) {
        if (tag.equals("ul")) {
            listType = "ul";
        } else if (tag.equals("ol")) {
            listType = "ol";
            // Each ordered list numbers its items from 1.
            if (opening) {
                orderedIndex = 1;
            }
        }
        if (tag.equals("li")) {
            if (listType.equals("ul")) {
                if (itemToggle) {
                    output.append("\n"+"\t"+"•");
                    itemToggle = false;
                } else {
                    itemToggle = true;
                }
            } else {
                if (itemToggle) {
                    // Example: <ol><li>a</li><li>b</li></ol> yields \n\t1. a\n\t2. b.
                    output.append("\n"+"\t"+orderedIndex + ". ");
                    itemToggle = false;
                    orderedIndex++;
                } else {
                    itemToggle = true;
                }
            }
        }
    }
}
