/*
 * Keeps a registry of generated pages keyed by name, each pairing a Node tree with its rendered
 * text, and saves the text through SharedPreferences. getInstance returns a lazily created
 * singleton, but the map is static, so all callers share one store. Saving writes only the text.
 * Loading restores every entry with an empty Node, so get_full_text still answers after a reload,
 * but the trees must be rebuilt.
 */
package com.taldemex.xmlgenerator;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class NodeInst {
    /**
     * The holder class is initialised on the first call to getInstance, which creates the single
     * instance then.
     */
    private static class staticInstance {
        private static final NodeInst instance = new NodeInst();
    }

    public static NodeInst getInstance() {
        return staticInstance.instance;
    }

    private static class Skeleton {
        String skt_string = "";
        Node content_node = null;

        public Skeleton(String s, Node n) {
            skt_string = s;
            content_node = n;
        }
    }

    private static final Map<String, Skeleton> storedGeneratedNodes = new HashMap<>();


    /**
     * For an existing key, the node is replaced and the text is updated only when full_text is
     * non-null. A new key stores full_text as given. Returns false only when page is null.
     */
    public boolean assign_node_to_instance(String skt_name, Node page, String full_text) {
        if (page == null) return false;
        Map<String, Skeleton> d = storedGeneratedNodes;
        if (d.containsKey(skt_name)) {
            Objects.requireNonNull(d.get(skt_name)).content_node = page;
            if (full_text != null)
                Objects.requireNonNull(d.get(skt_name)).skt_string = full_text;
        } else {
            Skeleton sk = new Skeleton(full_text, page);
            d.put(skt_name, sk);
        }
        return true;
    }


    public Set<String> get_all_keys() {
        return storedGeneratedNodes.keySet();
    }

    /**
     * Adds a placeholder with empty text and an empty node. Returns true only when the key was
     * new.
     */
    public boolean add_skt_key(String skt_name) {
        Map<String, Skeleton> d = storedGeneratedNodes;
        if (!d.containsKey(skt_name)) {
            Skeleton sk = new Skeleton("", Node.createNode(null));
            d.put(skt_name, sk);
            return true;
        }
        return false;
    }


    /**
     * A missing key yields a fresh empty node rather than null, so callers can test it with
     * isEmptyNode.
     */
    public Node get_stored_node(String skt_name) {
        Map<String, Skeleton> d = storedGeneratedNodes;
        if (d.containsKey(skt_name)) {
            return Objects.requireNonNull(d.get(skt_name)).content_node;
        }
        return Node.createNode(null);
    }


    public String get_full_text(String skt_name) {
        Map<String, Skeleton> d = storedGeneratedNodes;
        if (d.containsKey(skt_name)) {
            return Objects.requireNonNull(d.get(skt_name)).skt_string;
        }
        return "";
    }

    /**
     * Becomes true once any key exists, including placeholders added by add_skt_key.
     */
    public boolean is_node_storage_init() {
        return !storedGeneratedNodes.isEmpty();
    }

    @Override
    public String toString() {
        Map<String, Skeleton> d = storedGeneratedNodes;
        StringBuilder sb = new StringBuilder();
        // Writes one line per key, for example "menu:Node.children=3,xml: ready".
        for (String node_key : d.keySet()) {
            sb.append(node_key).append(":");
            Node node_val = get_stored_node(node_key);
            if (!node_val.isEmptyNode()) {
                sb.append("Node.children=").append(node_val.getChildren().size());
            } else
                sb.append("Node.children=").append(0);
            sb.append(",");
            if (!Objects.equals(get_full_text(node_key), "")) {
                sb.append("xml: ready").append("\n");
            } else
                sb.append("xml: -").append("\n");
        }
        return sb.toString();
    }

    public void save_to_pref(SharedPreferences pref) {
        SharedPreferences.Editor editor = pref.edit();

        Log.v("XML-GEN-STORAGE", "storing generated ....");

        String current_generated;

        for (String node_key : get_all_keys()) {
            current_generated = get_full_text(node_key);
            editor.putString(node_key, current_generated);
        }
        editor.apply();
        Log.v("XML-GEN-STORAGE", "finished!");
    }

    /**
     * Each stored value is read through toString, so a value of any type loads as text. Every
     * loaded page receives a new empty node, which replaces any tree already held.
     */
    public void load_from_pref(SharedPreferences pref) {
        Map<String, ?> stored_content = pref.getAll();

        for (String page_skt : stored_content.keySet()) {
            assign_node_to_instance(page_skt, Node.createNode(null), Objects.requireNonNull(stored_content.get(page_skt)).toString());
        }
    }

}
