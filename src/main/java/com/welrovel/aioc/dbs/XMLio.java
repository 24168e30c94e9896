/*
 * Exports and imports projects and views as XML files, moving data between MyDb and MyViewDb.
 * writeProjects and writeViews build a DOM tree from every stored record and serialize it,
 * indented and in UTF-8, over the file at the given path. readProjects and readViews parse such a
 * file and insert one record per project or view element, keeping the ids found in the file. Tag
 * names on each read side must match the write side exactly, since DOM lookups are case-sensitive:
 * typeview, textcolor and lintext are lower case while sendDown is mixed case. All four methods
 * return nothing and log failures instead of throwing them.
 */
package com.welrovel.aioc.dbs;

import android.content.Context;

import com.welrovel.aioc.Consts;
import com.welrovel.aioc.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLio {
    private Context context;
    private MyViewDb myViewDb;
    private MyDb myDb;

    /**
     * Both stores and the context are fixed here; the context is passed on to each MyTask and
     * MyView the readers create.
     */
    public XMLio(Context ctx, MyDb myDb, MyViewDb myViewDb){
        context=ctx;
        this.myViewDb=myViewDb;
        this.myDb=myDb;
    }

	/**
	 * A missing file is a silent no-op. Projects are added one at a time, so when a later project
	 * fails to parse, those before it stay in the database and the rest are skipped.
	 */
	public void readProjects(String filePath){
        Document dom;
        try {
            File f = new File(filePath);
            if (f.exists()) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    // reject DOCTYPE declarations so no external entities are resolved
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                    // feature not supported by this parser
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                dom = db.parse("file://" + filePath);

                // normalize merges adjacent text nodes, so the single child text node read below
                // holds the whole value of each element.
                dom.getDocumentElement().normalize();
                // Searching from the document finds project elements at any depth, not only those
                // directly under the projects element.
                NodeList nodeList = dom.getElementsByTagName("project");
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node firstNode = nodeList.item(i);
                    if (firstNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element firstElement = (Element) firstNode;

                        // Each tag is looked up among all descendants of this project, and the
                        // first match is used. The element must exist and have text, or the null
                        // access throws; only name may be empty.
                        NodeList elementList = firstElement.getElementsByTagName("id");
                        Element el = (Element) elementList.item(0);
                        NodeList node = el.getChildNodes();
                        String id = node.item(0).getNodeValue();

                        elementList = firstElement.getElementsByTagName("model");
                        el = (Element) elementList.item(0);
                        node = el.getChildNodes();
                        String model = node.item(0).getNodeValue();

                        elementList = firstElement.getElementsByTagName("link");
                        el = (Element) elementList.item(0);
                        node = el.getChildNodes();
                        String link = node.item(0).getNodeValue();

                        elementList = firstElement.getElementsByTagName("name");
                        el = (Element) elementList.item(0);
                        String name = el.getTextContent();

                        elementList = firstElement.getElementsByTagName("background");
                        el = (Element) elementList.item(0);
                        node = el.getChildNodes();
                        String background = node.item(0).getNodeValue();

                        elementList = firstElement.getElementsByTagName("layout");
                        el = (Element) elementList.item(0);
                        node = el.getChildNodes();
                        String layout = node.item(0).getNodeValue();

                        elementList = firstElement.getElementsByTagName("speed");
                        el = (Element) elementList.item(0);
                        node = el.getChildNodes();
                        String speed = node.item(0).getNodeValue();
                        // Integer.valueOf throws NumberFormatException on text such as "fast" in
                        // speed, and that ends the whole import at the outer catch.
                        MyTask ts = new MyTask(context, Consts.Mode.OPEN);
                        ts.id = Integer.valueOf(id);
                        ts.name = name;
                        ts.link = Integer.valueOf(link);
                        ts.background = Integer.valueOf(background);
                        ts.layout = Integer.valueOf(layout);
                        ts.speed = Integer.valueOf(speed);
                        ts.model = Integer.valueOf(model);
                        myDb.addProject(ts);
                    }
                }
            }
        } catch (Exception e) {
            // Only the message is logged; the exception does not reach the caller.
            Logger.e("AIOC_LOG", "setup.readProjects " + e.getMessage());
        }
    }

    /**
     * A missing file is a silent no-op, and as in readProjects, one bad view stops the import
     * while the views already added remain.
     */
    public void readViews(String filePath){
        Document dom;
        try {
            File f = new File(filePath);
            if (f.exists()) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    // reject DOCTYPE declarations so no external entities are resolved
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                    // feature not supported by this parser
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                dom = db.parse("file://" + filePath);

                dom.getDocumentElement().normalize();
                NodeList nodeList = dom.getElementsByTagName("view");
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node firstNode = nodeList.item(i);
                    if (firstNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element firstElement = (Element) firstNode;

                        // Same lookup rule as in readProjects: the first descendant with the tag
                        // is used, and it must exist and hold text; text, arg8, sendDown and lintext
                        // may be empty (an empty element has no text node).
                        NodeList elementList = firstElement.getElementsByTagName("id");
                        Element el = (Element) elementList.item(0);
                        NodeList node = el.getChildNodes();
                        String id = node.item(0).getNodeValue();

                        elementList = firstElement.getElementsByTagName("tsid");
                        el = (Element) elementList.item(0);
                        node = el.getChildNodes();
                        String tsid = node.item(0).getNodeValue();

                        elementList = firstElement.getElementsByTagName("typeview");
                        el = (Element) elementList.item(0);
                        node = el.getChildNodes();
                        String typeview = node.item(0).getNodeValue();

                        elementList = firstElement.getElementsByTagName("x");
                        el = (Element) elementList.item(0);
                        node = el.getChildNodes();
                        String x = node.item(0).getNodeValue();

                        elementList = firstElement.getElementsByTagName("y");
                        el = (Element) elementList.item(0);
                        node = el.getChildNodes();
                        String y = node.item(0).getNodeValue();

                        elementList = firstElement.getElementsByTagName("arg4");
                        el = (Element) elementList.item(0);
                        node = el.getChildNodes();
                        String arg4 = node.item(0).getNodeValue();

                        elementList = firstElement.getElementsByTagName("arg5");
                        el = (Element) elementList.item(0);
                        node = el.getChildNodes();
                        String arg5 = node.item(0).getNodeValue();

                        elementList = firstElement.getElementsByTagName("arg6");
                        el = (Element) elementList.item(0);
                        node = el.getChildNodes();
                        String arg6 = node.item(0).getNodeValue();

                        elementList = firstElement.getElementsByTagName("checked");
                        el = (Element) elementList.item(0);
                        node = el.getChildNodes();
                        String checked = node.item(0).getNodeValue();

                        elementList = firstElement.getElementsByTagName("textcolor");
                        el = (Element) elementList.item(0);
                        node = el.getChildNodes();
                        String textcolor = node.item(0).getNodeValue();

                        elementList = firstElement.getElementsByTagName("text");
                        el = (Element) elementList.item(0);
                        String text = el.getTextContent();

                        elementList = firstElement.getElementsByTagName("arg8");
                        el = (Element) elementList.item(0);
                        String arg8 = el.getTextContent();

                        elementList = firstElement.getElementsByTagName("sendDown");
                        el = (Element) elementList.item(0);
                        String sendDown = el.getTextContent();

                        elementList = firstElement.getElementsByTagName("lintext");
                        el = (Element) elementList.item(0);
                        String lintext = el.getTextContent();

                        elementList = firstElement.getElementsByTagName("color");
                        el = (Element) elementList.item(0);
                        node = el.getChildNodes();
                        String color = node.item(0).getNodeValue();

                        // x and y go through Float.valueOf, so a written 12.5 reads back as 12.5f;
                        // every other numeric field is parsed as an int.
                        MyView view = new MyView(context, Consts.Mode.OPEN);
                        view.id=Integer.valueOf(id);
                        view.arg8=arg8;
                        view.color=Integer.valueOf(color);
                        view.typeView=Integer.valueOf(typeview);
                        view.arg4=Integer.valueOf(arg4);
                        view.check=Integer.valueOf(checked);
                        view.linText=lintext;
                        view.x=Float.valueOf(x);
                        view.y=Float.valueOf(y);
                        view.tsid=Integer.valueOf(tsid);
                        view.arg5=Integer.valueOf(arg5);
                        view.arg6=Integer.valueOf(arg6);
                        view.textColor=Integer.valueOf(textcolor);
                        view.text=text;
                        view.sendDown=sendDown;
                        // The file's id is kept, so an id already present in the table makes the
                        // insert fail with a toast; since insert does not throw, the loop goes on
                        // with the next view.
                        myViewDb.addView(view);
                    }
                }
            }
        } catch (Exception e) {
            // Only the message is logged; the exception does not reach the caller.
            Logger.e("AIOC_LOG", "setup.readProjects " + e.getMessage());
        }
    }

    /**
     * Writes every project from MyDb over the file at filePath; if getAllProjectsData returns
     * null, the file still gets the root and an empty projects element.
     */
    public void writeProjects(String filePath){
        Logger.d("AIOC_LOG", "xml write projects");
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
        try {
            db = dbf.newDocumentBuilder();

            Document dom = db.newDocument();
            Element root = dom.createElement("AIOProjects");

            // Output shape is AIOProjects containing one projects element, which holds one project
            // element per record.
            Element tasks=dom.createElement("projects");
            root.appendChild(tasks);

            ArrayList<MyTask> ar=myDb.getAllProjectsData();
            Element task;
            Element el;
            if (ar!=null){
                for (MyTask t : ar) {
                    task = dom.createElement("project");

                    // Children are written in the order id, model, speed, background, link,
                    // layout, name; readProjects looks each one up by tag, so this order is not
                    // required for reading.
                    el = dom.createElement("id");
                    // Integer.toString never returns an empty string, so each numeric element
                    // always carries the text node that readProjects reads directly.
                    el.appendChild(dom.createTextNode(Integer.toString(t.id)));
                    task.appendChild(el);

                    el = dom.createElement("model");
                    el.appendChild(dom.createTextNode(Integer.toString(t.model)));
                    task.appendChild(el);

                    el = dom.createElement("speed");
                    el.appendChild(dom.createTextNode(Integer.toString(t.speed)));
                    task.appendChild(el);

                    el = dom.createElement("background");
                    el.appendChild(dom.createTextNode(Integer.toString(t.background)));
                    task.appendChild(el);

                    el = dom.createElement("link");
                    el.appendChild(dom.createTextNode(Integer.toString(t.link)));
                    task.appendChild(el);

                    el = dom.createElement("layout");
                    el.appendChild(dom.createTextNode(Integer.toString(t.layout)));
                    task.appendChild(el);

                    el = dom.createElement("name");
                    // An empty name serializes as an element with no text, which readProjects
                    // still accepts because it reads name through getTextContent.
                    el.appendChild(dom.createTextNode(t.name));
                    task.appendChild(el);

                    tasks.appendChild(task);
                }
            }
            // The root is attached only after its children are built; a Document takes a single
            // root element.
            dom.appendChild(root);
            try {
                // A failure while serializing is caught here and logged with the same text as a
                // failure while building the tree.
                Transformer tr = TransformerFactory.newInstance().newTransformer();
                tr.setOutputProperty(OutputKeys.INDENT, "yes");
                tr.setOutputProperty(OutputKeys.METHOD, "xml");
                tr.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                // FileOutputStream replaces any existing file at this path.
                FileOutputStream out = new FileOutputStream(filePath);
                tr.transform(new DOMSource(dom), new StreamResult(out));
                out.close();
            } catch (Exception e) {
                Logger.e("AIOC_LOG", "xml writeProjects: " + e.getMessage());
            }
        } catch (Exception e) {
            Logger.e("AIOC_LOG", "xml writeProjects: " + e.getMessage());
        }
    }

    /**
     * Writes every view from MyViewDb over the file at filePath, as AIOViews holding one views
     * element with one view element per row; a null list still yields an empty views element.
     */
    public void writeViews(String filePath){
        Logger.d("AIOC_LOG", "xml write views");
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
        try {
            db = dbf.newDocumentBuilder();

            Document dom = db.newDocument();
            Element root = dom.createElement("AIOViews");

            Element views=dom.createElement("views");
            root.appendChild(views);

            ArrayList<MyView> ar=myViewDb.getAllViewsData();
            Element view;
            Element el;
            if (ar!=null){
                for (MyView v : ar){
                    view=dom.createElement("view");

                    el = dom.createElement("id");
                    el.appendChild(dom.createTextNode(Integer.toString(v.id)));
                    view.appendChild(el);

                    el = dom.createElement("tsid");
                    el.appendChild(dom.createTextNode(Integer.toString(v.tsid)));
                    view.appendChild(el);

                    el = dom.createElement("typeview");
                    el.appendChild(dom.createTextNode(Integer.toString(v.typeView)));
                    view.appendChild(el);

                    el = dom.createElement("x");
                    // Float.toString gives the shortest text that parses back to the same float,
                    // for example 12.5 for 12.5f, so coordinates survive a write and read
                    // unchanged.
                    el.appendChild(dom.createTextNode(Float.toString(v.x)));
                    view.appendChild(el);

                    el = dom.createElement("y");
                    el.appendChild(dom.createTextNode(Float.toString(v.y)));
                    view.appendChild(el);

                    el = dom.createElement("arg4");
                    el.appendChild(dom.createTextNode(Integer.toString(v.arg4)));
                    view.appendChild(el);

                    el = dom.createElement("arg5");
                    el.appendChild(dom.createTextNode(Integer.toString(v.arg5)));
                    view.appendChild(el);

                    el = dom.createElement("arg6");
                    el.appendChild(dom.createTextNode(Integer.toString(v.arg6)));
                    view.appendChild(el);

                    el = dom.createElement("checked");
                    el.appendChild(dom.createTextNode(Integer.toString(v.check)));
                    view.appendChild(el);

                    el = dom.createElement("textcolor");
                    el.appendChild(dom.createTextNode(Integer.toString(v.textColor)));
                    view.appendChild(el);

                    el = dom.createElement("text");
                    // text, arg8, sendDown and lintext may be empty strings, producing elements
                    // with no text; readViews reads exactly these four with getTextContent, which
                    // returns an empty string in that case.
                    el.appendChild(dom.createTextNode(v.text));
                    view.appendChild(el);

                    el = dom.createElement("arg8");
                    el.appendChild(dom.createTextNode(v.arg8));
                    view.appendChild(el);

                    // This tag keeps its mixed case, and readViews looks it up by the same exact
                    // spelling.
                    el = dom.createElement("sendDown");
                    el.appendChild(dom.createTextNode(v.sendDown));
                    view.appendChild(el);

                    el = dom.createElement("lintext");
                    el.appendChild(dom.createTextNode(v.linText));
                    view.appendChild(el);

                    el = dom.createElement("color");
                    // color is the last child; readViews finds it by tag, not by position.
                    el.appendChild(dom.createTextNode(Integer.toString(v.color)));
                    view.appendChild(el);

                    views.appendChild(view);
                }
            }
            dom.appendChild(root);
            try {
                // The same serialization settings as writeProjects: indented output, XML method,
                // UTF-8 encoding.
                Transformer tr = TransformerFactory.newInstance().newTransformer();
                tr.setOutputProperty(OutputKeys.INDENT, "yes");
                tr.setOutputProperty(OutputKeys.METHOD, "xml");
                tr.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                // FileOutputStream replaces any existing file at this path.
                FileOutputStream out = new FileOutputStream(filePath);
                tr.transform(new DOMSource(dom), new StreamResult(out));
                out.close();
            } catch (Exception e) {
                Logger.e("AIOC_LOG", "xml writeViews: " + e.getMessage());
            }
        } catch (Exception e) {
            Logger.e("AIOC_LOG", "xml writeViews: " + e.getMessage());
        }
    }
}
