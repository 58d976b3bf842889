// Stand-in for ksoap2's SoapObject (no registry serves ksoap2): a named XML element of a namespace
// with ordered properties (child elements). A property is a String for a text element, a nested
// SoapObject for an element with children, and an empty SoapObject named "anyType" (printed
// "anyType{}") for an empty element.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    /** The first property of that name; a RuntimeException when there is none. */
    public Object getProperty(String name) {
        int i = names.indexOf(name);
        if (i < 0)
            throw new RuntimeException("illegal property: " + name);
        return values.get(i);
    }

    /**
     * ksoap2 makes getPropertyCount public; here only this package can call it.
     */
    int getPropertyCount() {
        return names.size();
    }

    String getPropertyName(int i) {
        return names.get(i);
    }

    Object getPropertyValue(int i) {
        return values.get(i);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (int i = 0; i < names.size(); i++)
            text.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        return text.append('}').toString();
    }
}
