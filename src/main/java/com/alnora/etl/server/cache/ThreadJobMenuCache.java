/*
 * Loads the child nodes of one menu node on a separate thread through
 * JiangETLMenuProvider.loadChilds with an empty second argument. Callers set the parent, start the
 * thread, and read the result from getNodes after it finishes. A failure that reports a closed
 * statement gets one retry after a one-second pause; other failures only set the stop flag.
 */
package com.alnora.etl.server.cache;

import com.alnora.etl.client.desktop.common.JiangComboItem;
import com.alnora.etl.client.desktop.common.JiangNode;
import com.alnora.etl.common.Logger;

import java.sql.SQLException;
import java.util.LinkedList;

public class ThreadJobMenuCache extends Thread {

	boolean blnInterrupt = false;
	boolean blnFullJobWorkflow = true;
	LinkedList<JiangNode> mapJiangNodeTmp2 = new LinkedList<JiangNode>();
	JiangETLMenuProvider jiangETLMenuProvider = new JiangETLMenuProvider();
	JiangNode nodeParent;
	int retryAccount = 0;
	Logger logger = new Logger();

	public ThreadJobMenuCache() throws SQLException {
		super();
		this.blnInterrupt = false;
	}

	public void setNodeParent(JiangNode _nodeParent) {
		this.nodeParent = _nodeParent;
	}

	public JiangNode getNodeParent() {
		return this.nodeParent;
	}

	/**
	 * Returns the list field itself, which stays the initial empty list until a load succeeds.
	 */
	public LinkedList<JiangNode> getNodes() {
		return mapJiangNodeTmp2;
	}

	public void run() {

		try {
			mapJiangNodeTmp2 = jiangETLMenuProvider.loadChilds(nodeParent, "");
		} catch (Exception ex) {
			logger.error("[ThreadJobMenuCache] Error - " + ex.toString());
			// retryAccount limits this to one retry per thread instance.
			if (ex.toString().indexOf(" is called on closed statement") > -1 && retryAccount == 0) {
				retryAccount++;
				try {
					logger.info("[ThreadJobMenuCache] Retry - JobGroupId - "
							+ Integer.valueOf(((JiangComboItem) nodeParent.getUserObject()).getValue()));
					this.sleep(1000);
					mapJiangNodeTmp2 = jiangETLMenuProvider.loadChilds(nodeParent, "");
				} catch (Exception ex2) {
					logger.error("[ThreadJobMenuCache] Error [After Retry] - " + ex2.toString());
					interrupt();
				}
			} else
				interrupt();
		}
	}

	/**
	 * Sets the flag and sleeps one second in the calling thread; Thread.interrupt is not invoked,
	 * and if the sleep throws, the method calls itself again.
	 */
	public void interrupt() {
		try {
			blnInterrupt = true;
			this.sleep(1000);
		} catch (Exception ex) {
			logger.error("[ThreadJobMenuCache] Error - " + ex.toString());
			interrupt();
		}
	}

}
