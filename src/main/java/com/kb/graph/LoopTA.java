/*
 * Traverse action for a DFS that throws LoopException when an edge reaches a grey vertex. The
 * exception carries the search path from that vertex back to the edge's source, with the edge
 * itself appended.
 */
package com.kb.graph;

public class LoopTA implements TraverseAction {

    private DFS the_dfs;

    public LoopTA(DFS dfs) {
	the_dfs = dfs;
    }


    public void call(Edge e) {
	if (the_dfs.isGrey(e.dest())) {
	    Edge[] loop = get_loop(e);
	    if (loop != null)
		throw new LoopException(loop);
	}
    } // call

    public void call(Vertex u) { }

    /**
     * Returns null when the DFS has no path from the destination back to the source, and then no
     * exception is thrown.
     */
    private Edge[] get_loop(Edge e) {
	Edge[] path = the_dfs.path(e.dst(), e.src());
	if (path == null) return null;

	// For a self-loop, a one-edge path is returned as it is, without appending e a second time.
	if (e.dst().equals(e.src())) {
	    if (path.length == 1)
		return path;
	}

	Edge[] result = new Edge[path.length + 1];
	System.arraycopy(path, 0, result, 0, path.length);
	result[path.length] = e;
	return result;
    } // get_loop

} // class LoopTA
