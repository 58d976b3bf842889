/*
 * Fills a questionnaire item from DOM element nodes whose names match its public fields. The whole
 * list is scanned once per field, so a repeated element leaves its last text. Fields start as null
 * and maxlength as 0, and they stay that way when no element matches.
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QuestionnaireObject {

	public String name;
	public String lid;
	public String type;
	public String keyword;
	public int maxlength;
	public String required;
	public String choice;
	public String value;

	public void setQuestionnaireData(NodeList nodeList) {
		Field[] myFields = QuestionnaireObject.class.getFields();
		for (Field field : myFields) {
			try {
				for (int i = 0; i < nodeList.getLength(); i++) {
					if (Node.ELEMENT_NODE == nodeList.item(i).getNodeType()) {
						if (nodeList.item(i).getNodeName().equals(field.getName())) {
							String test = "";
							// Below SDK level 11 the text is the joined values of all child nodes.
							// From level 11 on it is the first child's value alone, or "" when the
							// element is empty.
							if (Build.VERSION.SDK_INT <= 10) {
								for (int j = 0; j < nodeList.item(i).getChildNodes().getLength(); j++) {
									test = test + nodeList.item(i).getChildNodes().item(j).getNodeValue();
								}
							} else {
								if (nodeList.item(i).getFirstChild() != null) {
									test = nodeList.item(i).getFirstChild().getNodeValue();
								} else {
									test = "";
								}
							}
							// maxlength is the one int field, so its text is trimmed and parsed,
							// e.g. " 40 " sets 40. Text that is not a whole number throws
							// NumberFormatException, which the catches here do not cover, so it
							// ends the whole call.
							if (field.getType() == int.class && test != null) {
								field.setInt(this, Integer.parseInt(test.trim()));
							} else {
								field.set(this, test);
							}
						}
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

}
