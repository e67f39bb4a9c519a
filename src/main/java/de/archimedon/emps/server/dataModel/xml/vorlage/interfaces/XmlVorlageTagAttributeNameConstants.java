package de.archimedon.emps.server.dataModel.xml.vorlage.interfaces;

/**
 * Names of the tags and attributes of the XML templates. XmlToObjectsAZVBilanz uses none of them.
 */
public interface XmlVorlageTagAttributeNameConstants {

}
