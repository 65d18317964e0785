/*
 * Holds one queued link: its text and display name, plus the row id, priority, status and flags
 * kept in the links table. The public two-argument constructor makes an unsaved link with id -1,
 * priority 0, status UNK and flags 0. LinksQueueSqliteHelper sets status, flags and id on insert,
 * and builds links from rows through the package-private constructor.
 */
package com.priberen.linksmanager;

public class Link {

	private int priority;
	private LinksQueueSqliteHelper.Status status;
	private int flags;

	public int getPriority() {
		return priority;
	}

	public LinksQueueSqliteHelper.Status getStatus() {
		return status;
	}

	public long getId() {
		return id;
	}

	public String getLink() {
		return link;
	}

	public String getName() {
		return name;
	}

	public int getFlags() {
		return flags;
	}

	private long id;
	private final String link;
	private final String name;

	Link(long id, String link, String name, int priority, LinksQueueSqliteHelper.Status status, int flags) {
		this.id = id;
		this.link = link;
		this.name = name;
		this.priority = priority;
		this.status = status;
		this.flags = flags;
	}

	public Link(String link, String name) {
		this(-1, link, name, 0, LinksQueueSqliteHelper.Status.UNK, 0);
	}

	void setId(long id) { this.id = id; }
	void setPriority(int priority) { this.priority = priority; }
	void setStatus(LinksQueueSqliteHelper.Status status) { this.status = status; }
	void setFlags(int flags) { this.flags = flags; }

	public String toString() {
		return "link=" + link + " name=" + name + " status=" + status + " id=" + id;
	}
}
