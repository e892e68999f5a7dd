/*
 * One feedback thread as filled in from the server list; toString lays out the id, status, time
 * and content as multi-line text, leaving title, extra and flag out.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

public final class Question {
	public int id;
	public String title;
	public String pubTime;
	public String content;
	public int status;
	public int extra;
	public boolean flag;

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ID: ").append(id).append("          ");
		sb.append("STATUS: ").append(status).append("\n");
		sb.append("PUBTIME: ").append(pubTime).append("\n");
		sb.append("---------------------------------------------_\n");
		sb.append("INFO: ").append(content).append("\n");
		return sb.toString();
	}
}
