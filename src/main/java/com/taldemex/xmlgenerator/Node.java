/*
 * Builds a tree of tagged script elements and renders it as text. Each node has a tag, an optional
 * id, a value, script text, children and a neighbour that setNext links. toString writes the
 * includes, opening tag, value, script, children, late includes, closing tag and after-tag text,
 * then recurses into the neighbour. Builder methods return the node, except setNext, which returns
 * the neighbour, so calls chain. A node with a null tag name renders no tags, only its contents,
 * so it acts as an empty node or a plain container.
 */
package com.taldemex.xmlgenerator;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Node {
    private String tagName;
    private Map<String, String> attributes;
    private String tagValue;
    /**
     * The constructors replace this list with the one they are given, so the caller's list object
     * is the one that gets mutated.
     */
    private List<Node> children = new ArrayList<>();
    private String script;
    private String tagId;
    private String includeExt; // written before the tag
    private String lateIncludeExt; // written after the script and children
    private Boolean isComment = false;
    /**
     * Rendered right after this node's own output. Chains built with setNext therefore print in
     * order.
     */
    private Node neighbour;
    private String afterTag;
    private Map<String, Object> incAndScriptRouteMap = null;

    public Node(String name, Map<String, String> attributes, List<Node> children) {
        this.tagName = name;
        this.attributes = attributes;
        this.children = children;
    }

    /**
     * The attributes argument is not stored, so the attributes field stays null for nodes built
     * this way.
     */
    public Node(String name, Map<String, String> attributes, String tagId, List<Node> children) {
        this.tagName = name;
        this.tagId = tagId;
        this.children = children;
    }

    public Node() {
    }

    public static Node createNode(String name, String script) {
        return new Node(name, new HashMap<>(), new ArrayList<>()).addScript(script);
    }

    public static Node createNode(String name) {
        return new Node(name, new HashMap<>(), new ArrayList<>());
    }

    // true when the node has no tag name
    public boolean isEmptyNode() {
        return tagName == null;
    }

    /**
     * When the condition fails, the node has a null tag and null children, and isEmptyNode reports
     * it as empty. test_object must be non-null because both log lines call its toString.
     */
    public static Node createNodeWithCondition(String name, Predicate condition, Object test_object) {
        if (condition.test(test_object)) {
            Log.v("XML-GEN-COND", "Condition passed! " + condition.toString() + " with object=\"" + test_object.toString() + "\"");
            return new Node(name, new HashMap<>(), new ArrayList<>());
        } else {
            Log.v("XML-GEN-COND", "Create node failed! " + condition.toString() + " with object=\"" + test_object.toString() + "\"");
            return new Node(null, null, null);
        }
    }


    public Node addChild(Node child) {
        this.children.add(child);
        return this;
    }

    public Node addChildren(Node... children) {
        for (Node n : children) {
            addChild(n);
        }
        return this;
    }

    /**
     * Returns the neighbour, not this, so a.setNext(b).setNext(c) links a to b and b to c.
     */
    public Node setNext(Node another) {
        this.neighbour = another;
        return another;
    }

    public Node addAfterTagEnd(String afterTag) {
        if (this.afterTag == null)
            this.afterTag = afterTag;
        else
            this.afterTag += afterTag;

        return this;
    }

    /**
     * Appends with no separator: addScript("A") followed by addScript("B") leaves "AB".
     */
    public Node addScript(String script) {
        if (this.script == null)
            this.script = script;
        else
            this.script += script;

        return this;
    }

    public String getScript() {
        return this.script;
    }

    public void replaceScript(String new_s) {
        this.script = new_s;
    }

    public Node setTagValue(String value) {
        this.tagValue = value;
        return this;
    }

    /**
     * When the check passes, the value is val itself. When it fails, the value is false_result's
     * toString, or null if false_result is null.
     */
    public Node setTagValueWithCondition(String val, Predicate condition, Object true_result, Object false_result) {
        Log.v("XML-GEN-COND", "Test " + val);
        if (condition.test(val)) {
            Log.v("XML-GEN-COND", "Condition passed! " + condition.toString() + " with object=" + val);
            this.tagValue = val;
        } else {
            Log.v("XML-GEN-COND", "Set value failed failed! " + condition.toString() + " with object=" + val);
            this.tagValue = false_result == null ? null : false_result.toString();
        }
        return this;
    }

    /**
     * Example: ids [b1, b2], touchless true and sum "S" give "Flag( b1,b2,Disable=Invisible,S)".
     */
    public Node setFlagInValue(List<String> idButtons, boolean isTouchless, String sumOutput) {
        StringBuilder v = new StringBuilder();
        v.append("Flag( ");
        for (String id : idButtons) {
            v.append(id).append(",");
        }
        if (isTouchless)
            v.append("Disable=Invisible").append(",");
        v.append(sumOutput).append(")");
        this.tagValue = v.toString();
        return this;
    }

    public Node setTagId(String id) {
        tagId = id;
        return this;
    }

    /**
     * A null argument clears all includes. Otherwise values are joined with commas, so "a" then
     * "b" gives "a,b".
     */
    public Node setIncludeExternal(String value) {
        if (value == null) {
            includeExt = null;
            return this;
        }
        if (includeExt == null)
            includeExt = value;
        else
            includeExt += "," + value;
        return this;
    }

    /**
     * Late includes are joined with newlines instead of commas.
     */
    public Node setLateIncludeExternal(String value) {
        if (lateIncludeExt == null)
            lateIncludeExt = value;
        else
            lateIncludeExt += "\n" + value;
        return this;
    }

    /**
     * Only sets the flag that makes toString prefix "; ". The returned prefixed name is not
     * stored, and tagName stays unchanged.
     */
    public String commentTag() {
        isComment = true;
        return "; " + tagName;
    }

    public String uncommentTag() {
        isComment = false;
        return tagName;
    }

    public void removeChild(Node child) {
        this.children.remove(child);
    }

    /**
     * Depth-first, pre-order search through children only. Neighbours are not searched, and the
     * first match is returned.
     */
    public Node getNodeTagByName(String name) {
        if (tagName.equals(name)) {
            return this; // Found node by tag
        }

        for (Node child : children) {
            Node found = child.getNodeTagByName(name);
            if (found != null) {
                return found; // Found node by tag in child
            }
        }

        return null; // Node by tag not found
    }

    /**
     * Same search as by name, but compares ids; a node without an id never matches.
     */
    public Node getNodeTagById(String id) {
        if (tagId != null && tagId.equals(id)) {
            return this; // Found node by id
        }

        for (Node child : children) {
            Node found = child.getNodeTagById(id);
            if (found != null) {
                return found; // Found node by id in child
            }
        }

        return null; // Node by id not found
    }

    public List<Node> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Output order: includes, comment mark, id line, opening tag, value, script, children,
        // late includes, closing tag, after-tag text, neighbour. Example:
        // createNode("A").addScript("x") renders "<A>\nx</A>\n".
        if (includeExt != null)
            sb.append(includeExt).append("\n");

        if (isComment)
            sb.append("; ");

        if (tagId != null) {
            sb.append("; ").append(tagId).append("\n");
        }

        // Attributes are never written, so the opening tag is just <name>.
        if (tagName != null) {
            sb.append("<").append(tagName);


            sb.append(">");
        }

        // A line break follows the opening tag only when there is a script or more than one child.
        if (children.size() > 1 || script != null)
            sb.append("\n");

        if (tagValue != null)
            sb.append(" ").append(tagValue).append(" ");

        if (script != null)
            sb.append(script);

        for (Node child : children) {
            if (child != null) {
                sb.append(child.toString());
            }
        }

        if (lateIncludeExt != null)
            sb.append(lateIncludeExt).append("\n");

        if (tagName != null) {
            // Tags whose names contain Event or Script get an extra line break before the closing
            // tag.
            if (tagName.contains("Event") || tagName.contains("Script"))
                sb.append("\n");

            sb.append("</").append(tagName).append(">").append("\n");
        }
        if (afterTag != null) {
            sb.append(afterTag).append("\n");
        }

        if (neighbour != null)
            sb.append(neighbour.toString());

        return sb.toString();
    }

    /**
     * Requires incAndScriptRouteMap to hold a "new_string" entry; otherwise this call throws.
     */
    public String toStringWithFormat() {
        return this.incAndScriptRouteMap.get("new_string").toString();
    }

    public List<String> getIncludeMap() {
        return (List<String>) this.incAndScriptRouteMap.get("include_map");
    }

    public List<String> getScriptMap() {
        return (List<String>) this.incAndScriptRouteMap.get("scripts_map");
    }

    /**
     * "tag" and "value" are always put, even when null. "children" appears only when the list is
     * non-empty, and the neighbour is nested as its own map.
     */
    public Map<String, Object> toMap() {

        // Parent
        Map<String, Object> node = new HashMap<>();
        node.put("tag", tagName);
        if (tagId != null)
            node.put("tagId", tagId);

        node.put("value", tagValue);
        if (script != null)
            node.put("script", script);
        node.put("isComment", isComment);
        // Adding first level child
        List<Map<String, Object>> childList = new ArrayList<>();
        if (!this.children.isEmpty()) {
            for (Node child : children) {
                childList.add(child.toMap());
            }
            node.put("children", childList);
        }
        if (this.afterTag != null)
            node.put("afterTag", afterTag);

        if (neighbour != null)
            node.put("neighbour", neighbour.toMap());

        return node;
    }
}
