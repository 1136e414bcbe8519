/*
 * A mutable record of one contact: its name, an enabled flag, status text and icon, presence,
 * priority, a count, whether it is selected, and an optional menu component.
 */
package unnamed;

public class ContactEntry {
	
	private Component menu;
	public String name;
	public boolean enabled;
	public boolean statusSet;
	/**
	 * statusIcon and presence both start as "none" rather than null.
	 */
	public String statusIcon="none";
	private int priority;
	private int count;
	private boolean selected;
	public String presence="none";
	private String statusText="";

	/**
	 * getMenu returns null until this has been called; each call replaces the menu with a new
	 * Component built around this entry.
	 */
	public void createMenu() {
		menu=new Component(this);
	}
	
	public ContactEntry() {

	}
	
	public ContactEntry(String name) {
		this.name=name;
	}
	
	/**
	 * Also raises statusSet, which nothing here clears, so it stays true even if the text is later
	 * set to empty.
	 */
	public void setStatus(String status) {
		statusSet=true;
		this.statusText=status;
	}
	public void setSelected(boolean sel) {
		selected=sel;
	}
	
	public void setPriority(int prior) {
		priority=prior;
	}
	
	public void setCount(int count) {
		this.count=count;
	}
	
	/**
	 * Compares names only and ignores every other field; an entry made with the no-argument
	 * constructor has a null name and throws here.
	 */
	public boolean isSameAs(ContactEntry ce) {
		return name.equals(ce.name);
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public int getPriority() {
		return priority;
	}
	
	public int getCount() {
		return count;
	}
	
	public Component getMenu() {
		return menu;
	}
	
	public String getStatusText() {
		return statusText;
	}
}
