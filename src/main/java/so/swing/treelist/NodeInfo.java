/*
 * Holds one tree-list node's id, display name, list of strings and edit state, which starts as
 * INIT. Equality and hashing use only the name and the list, so nodes that differ only in id or
 * state still match.
 */
package so.swing.treelist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

public class NodeInfo implements Serializable {
	
	public enum State {
		NEW,
		MODIFIED,
		DELETE,
		INIT
	}

	private Integer nodeId;
	private String nodeName;
	private ArrayList<String> listValues;	
	private State nodeState = State.INIT;

	/**
	 * The id stays null until setNodeId is called.
	 */
	public NodeInfo(String nodeName, ArrayList<String> listValues) {
		this(null, nodeName, listValues);
	}
	
	public NodeInfo(Integer nodeId, String nodeName, ArrayList<String> listValues) {
		this.nodeId = nodeId;
		this.nodeName = nodeName;
		this.listValues = listValues;
	}
	
	public void setName(String name) {
		this.nodeName = name;
	}
	
	public String getName() {
		return nodeName;
	}
	
	/**
	 * Collections.list copies the enumeration into a new ArrayList, replacing the stored list
	 * object.
	 */
	public void setList(Enumeration<String> listData) {
		this.listValues = Collections.list(listData);
	}
	
	/**
	 * Returns the stored list itself, so a caller's changes alter this node and its equality.
	 */
	public ArrayList<String> getList() {		
		return listValues;
	}
	
	public boolean addToList(String val) {
		return listValues.add(val);		
	}
	
	/**
	 * Removes only the first equal element and returns false if none is found.
	 */
	public boolean removeFromList(String val) {
		return listValues.remove(val);
	}
	
	public Integer getNodeId() {
		return nodeId;
	}
	
	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}
	
	public State getNodeState() {
		return nodeState;
	}
	
	public void setNodeState(State nodeState) {
		this.nodeState = nodeState;
	}

	public String toString() {
		return nodeName;
	}

	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final NodeInfo other = (NodeInfo) obj;
		if ((this.nodeName == null) ? (other.nodeName != null) : !this.nodeName.equals(other.nodeName)) {
			return false;
		}
		if (this.listValues != other.listValues && (this.listValues == null || !this.listValues.equals(other.listValues))) {
			return false;
		}
		return true;
	}

	/**
	 * Mixes the same two fields as equals, so equal nodes hash alike; a null name and list give
	 * 97*(97*7+0)+0 = 65863.
	 */
	public int hashCode() {
		int hash = 7;
		hash = 97 * hash + (this.nodeName != null ? this.nodeName.hashCode() : 0);
		hash = 97 * hash + (this.listValues != null ? this.listValues.hashCode() : 0);
		return hash;
	}		

}
