package com.alnora.etl.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.FetchCommand;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.util.io.DisabledOutputStream;

/**
 * Git access of the GIT job (JGit): clone or fetch a branch into a working folder, then copy the
 * files changed by the commits of a given title to a destination folder.
 */
public class GitUtils {

	Logger logger = new Logger();

	/**
	 * Clones the repository at strURL into strDirectory, checking out strBranch (all branches
	 * when the name is empty). A user, when given, authenticates with the password.
	 */
	public void clonneRepositoryWithAuthentication(String strURL, String strDirectory, String strBranch, String strUser, String strPassword) throws Exception {
		CloneCommand cloneCommand = Git.cloneRepository().setURI(strURL).setDirectory(new File(strDirectory));
		if (strBranch != null && !strBranch.equals("")) {
			cloneCommand.setBranch(strBranch);
		}
		if (strUser != null && !strUser.equals("")) {
			cloneCommand.setCredentialsProvider(new UsernamePasswordCredentialsProvider(strUser, strPassword == null ? "" : strPassword));
		}
		try (Git git = cloneCommand.call()) {
			logger.info("[GitUtils][clonneRepositoryWithAuthentication] Repository cloned - " + git.getRepository().getDirectory());
		}
	}

	/**
	 * Fetches the remote "origin" of the repository in strDirectory.
	 */
	public void fetchRepositoryWithAuthentication(String strDirectory, String strUser, String strPassword) throws Exception {
		try (Git git = Git.open(new File(strDirectory))) {
			FetchCommand fetchCommand = git.fetch().setRemote("origin");
			if (strUser != null && !strUser.equals("")) {
				fetchCommand.setCredentialsProvider(new UsernamePasswordCredentialsProvider(strUser, strPassword == null ? "" : strPassword));
			}
			fetchCommand.call();
			logger.info("[GitUtils][fetchRepositoryWithAuthentication] Repository fetched - " + strDirectory);
		}
	}

	/**
	 * Walks the commits of strBranch (its fetched origin copy when there is one) and, for each
	 * commit whose title (first line of the message) contains strCommitTitle, copies the files the
	 * commit added or changed, as they stand in that commit, to strDestinyDirectory under their
	 * repository paths. Older commits are copied first, so a file changed by several of them ends
	 * with its newest content. A destination of "N" or "" only lists the commits found.
	 */
	public void listCommits(String strDirectory, String strBranch, String strCommitTitle, String strDestinyDirectory) throws Exception {
		try (Git git = Git.open(new File(strDirectory))) {
			Repository repository = git.getRepository();
			String strBranchTmp = (strBranch == null || strBranch.equals("")) ? repository.getBranch() : strBranch;
			ObjectId objBranch = repository.resolve("refs/remotes/origin/" + strBranchTmp);
			if (objBranch == null) {
				objBranch = repository.resolve(strBranchTmp);
			}
			if (objBranch == null) {
				throw new Exception("Branch not found [" + strBranchTmp + "] !!!");
			}
			boolean blnCopy = strDestinyDirectory != null && !strDestinyDirectory.equals("") && !strDestinyDirectory.equals("N");
			java.util.LinkedList<RevCommit> lstCommits = new java.util.LinkedList<RevCommit>();
			try (RevWalk revWalk = new RevWalk(repository)) {
				revWalk.markStart(revWalk.parseCommit(objBranch));
				for (RevCommit commit : revWalk) {
					if (strCommitTitle == null || strCommitTitle.equals("") || commit.getShortMessage().indexOf(strCommitTitle) > -1) {
						lstCommits.addFirst(commit);
					}
				}
			}
			logger.info("[GitUtils][listCommits] " + lstCommits.size() + " commit(s) found with title [" + strCommitTitle + "] in branch " + strBranchTmp);
			try (RevWalk revWalk = new RevWalk(repository); DiffFormatter diffFormatter = new DiffFormatter(DisabledOutputStream.INSTANCE)) {
				diffFormatter.setRepository(repository);
				for (RevCommit commit : lstCommits) {
					commit = revWalk.parseCommit(commit);
					logger.info("[GitUtils][listCommits] Commit " + commit.getName() + " - " + commit.getShortMessage() + " - " + commit.getAuthorIdent().getName());
					RevCommit parent = commit.getParentCount() > 0 ? revWalk.parseCommit(commit.getParent(0)) : null;
					for (DiffEntry entry : diffFormatter.scan(parent == null ? null : parent.getTree(), commit.getTree())) {
						logger.info("[GitUtils][listCommits] " + entry.getChangeType() + " - " + (entry.getChangeType() == DiffEntry.ChangeType.DELETE ? entry.getOldPath() : entry.getNewPath()));
						if (!blnCopy || entry.getChangeType() == DiffEntry.ChangeType.DELETE) {
							continue;
						}
						try (TreeWalk treeWalk = TreeWalk.forPath(repository, entry.getNewPath(), commit.getTree())) {
							ObjectLoader loader = repository.open(treeWalk.getObjectId(0));
							File fileOut = new File(strDestinyDirectory, entry.getNewPath());
							fileOut.getParentFile().mkdirs();
							try (OutputStream out = new FileOutputStream(fileOut)) {
								loader.copyTo(out);
							}
						}
					}
				}
			}
		}
	}
}
