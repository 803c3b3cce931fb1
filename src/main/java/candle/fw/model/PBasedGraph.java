/*
 * Keeps a directed graph of arbitrary objects, each wrapped in a private Node that holds lists of
 * incoming and outgoing Edge wrappers, and tracks which nodes currently have no in-graph parents
 * (the root list) or no children (the leaf set). Lookups go through a hashed node set whose
 * comparator is fixed when the collections are first allocated; Node and Edge equality and hashing
 * delegate to the wrapped object, so a raw object finds its wrapper. Node wrappers can be shared
 * with another graph through attachBranch or addGraph, which is why many queries count only edges
 * whose far end is still in this graph's own node set. The Iterator walks nodes depth-first with a
 * stack or breadth-first with a queue, optionally filtered by a predicate. Structural changes are
 * reported to registered graph listeners, property events from PBasedModel nodes and edges are
 * forwarded to them, and the graph can be flattened into a PBased of nodes and index-pair edges
 * and rebuilt from it.
 */
package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.util.ConditionalEnumerationFix;
import candle.fw.util.Graph;
import candle.fw.util.MethodNotSupportedException;
import candle.fw.util.StateAsPBasedHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BidirectionalIterator;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Container;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.InputIterator;
import com.objectspace.jgl.InvalidOperationException;
import com.objectspace.jgl.OrderedMap;
import com.objectspace.jgl.Queue;
import com.objectspace.jgl.Stack;
import com.objectspace.jgl.UnaryPredicate;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.BindSecondPredicate;
import com.objectspace.jgl.predicates.LessString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Data storage abstraction to provide ability to build and manage a
 * graphical hierarchy of PBased objects.
 *
 * @see candle.fw.model.PBased
 * @see candle.fw.model.PBasedContainer
 */
public class PBasedGraph extends PBasedContainer
                         implements Graph, StateAsPBasedHandler {
    /**
     * Internal use only
     */
    public static final String copyright = FW_Globals.IBMCopyright;

    /**
     * Internal use only
     */
    static Unit unit = null;

    /**
     * Well known Integer: The edge argument for sorting methods.
     * This is the default ID value for the sort argument. The sort
     * method will use the PBased object associated with the "toNode".
     */
    public static final Integer TO_NODE;

    /**
     * Well known Integer: The edge argument for sorting methods.
     * The apply the sort method on the PBased object associated
     * with the edge.
     */
    public static final Integer EDGE;

    /**
     * Counter for the edge objects generated when an edge is added without one; seeded in the
     * static block and pre-incremented by addGraphEdge, so each generated Integer is one above the
     * previous until the int wraps around.
     */
    static int defaultEdgeId;

    /**
     * The PBasedGraphListenerDispatcher used for notifying listener(s).
     */
    protected transient PBasedGraphListenerDispatcher listeners;

    /*
     * root node collection
     */
    private Array rootNodes;

    /*
     * leaf node collection
     */
    private HashSet leafNodes;

    /*
     * default comparator
     */
    private BinaryPredicate comparator;

    /*
     * PBased listener used to listen to PBased nodes added to the graph
     */
    private transient NodeListener nodeListener;

    private static final long serialVersionUID = 262144L;

    static {
        // Trace unit behind every unit.entry call in this class.
        unit = new Unit("PBasedGraph" ,"candle.fw.model", "1.20");

        // TO_NODE and EDGE choose, inside SortFilter, whether edges are compared by their target
        // node's object or by their own edge object; SortFilter tests the choice with equals, so
        // any Integer of value 2 also selects edge mode.
        TO_NODE = new Integer(1);
        EDGE = new Integer(2);

        // Seeds the generated-edge counter from the current time in milliseconds; the cast to int
        // keeps only the low 32 bits, so the seed can be negative and depends on when the class is
        // loaded.
        defaultEdgeId = (int) Calendar.getInstance(
          TimeZone.getTimeZone("GMT")).getTimeInMillis();
    }

    /*
     *Internal use only
     */
    public static final class IdenticalTo implements BinaryPredicate {
        /**
         * Default node comparator: reference identity first, then equals called on the first
         * argument; two nulls match, but a null first argument with a non-null second throws
         * NullPointerException.
         */
        public boolean execute(Object one, Object two) {
            if (one == two) {
                return true;
            } else {
                return (one.equals(two));
            }
        }
    }

    /*
     *Internal use only
     */
    public static final class MemberOf implements UnaryPredicate {
        private PBasedGraph graph;

        public MemberOf(PBasedGraph aGraph) {
            graph = aGraph;
        }

        /**
         * Matches objects this graph currently holds as nodes; it goes through contains, which
         * throws NullPointerException for a null object.
         */
        public boolean execute(Object obj) {
            if (graph.contains(obj)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /*
     * private Edge class declaration
     */
    private final class Edge implements Serializable {
        /**
         * Endpoints are Node wrappers, which may also sit in another graph's node set after
         * attachBranch or addGraph.
         */
        Node fromNode;
        Node toNode;

        /**
         * The caller's edge object; addGraphEdge, the only place shown that builds an Edge,
         * substitutes a generated Integer when none is given.
         */
        Object edge;

        /**
         * Cached target ID used as the key in the source node's toEdgesByID index; transient, so
         * it is recomputed lazily after deserialization.
         */
        private transient String toNodeID;

        private static final long serialVersionUID = 5026795446202144378L;

        public Edge(Node from, Node to, Object edgeObj) {
            fromNode = from;
            toNode = to;
            edge = edgeObj;
        }

        /**
         * Equality and hashing use only the edge object, so two Edge wrappers around equal edge
         * objects match even with different endpoints, and an Edge also equals its raw edge
         * object; the DList removals by Edge in Node rely on this equality.
         */
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }

            if (object instanceof Edge) {
                return edge.equals(((Edge) object).edge);
            } else {
                return edge.equals(object);
            }
        }

        public int hashCode() {
            return edge.hashCode();
        }

        public String toString() {
            StringBuffer str = new StringBuffer();
            str.append(super.toString());

            return str.toString();
        }

        /**
         * Computed on first use from the target Node through getID and then kept; a later change
         * to the target's "-1020" property does not alter the cached value.
         */
        public final String getToNodeID() {
            if (toNodeID == null) {
                toNodeID = getID(toNode);
            }

            return toNodeID;
        }

        private Edge() {
        }
    }

    /*
     * private Node class declaration
     */
    private final class Node implements Serializable {
        /**
         * Both edge lists are created on the first add and reset to null when they empty, so
         * readers test for null as well as for size.
         */
        DList incomingEdges;
        DList outgoingEdges;
        Object node;
        /**
         * Graph that receives the edge add and remove notifications from this Node; it stays the
         * graph that created the Node even after the wrapper is shared with another graph.
         */
        PBasedGraph graph;

        /**
         * Hash value of the last Iterator that queued this node; comparing against it lets a walk
         * skip nodes it already queued without a separate visited set. Transient, so it is 0 after
         * deserialization.
         */
        transient int visitedMarker;
        /**
         * Index of outgoing edges keyed by target node ID, ordered by LessString with duplicate
         * keys allowed, so several edges to one target are all kept; read by outgoingEdges(Node).
         */
        private transient OrderedMap toEdgesByID;

        private static final long serialVersionUID = 881380693506219312L;

        Node(Object object, PBasedGraph aGraph) {
            node = object;
            graph = aGraph;
        }

        /**
         * Copy constructor: shares the wrapped object and the same Edge instances, re-adding them
         * through the add methods so toEdgesByID is rebuilt; each re-added edge also sends an
         * edge-add notification to the graph.
         */
        Node(Node copyNode) {
            node = copyNode.node;
            graph = copyNode.graph;

            if (copyNode.incomingEdges != null &&
                copyNode.incomingEdges.size() > 0) {
                Enumeration einedges = copyNode.incomingEdges();

                while (einedges.hasMoreElements()) {
                    addIncomingEdge((Edge) einedges.nextElement());
                }
            }

            if (copyNode.outgoingEdges != null &&
                copyNode.outgoingEdges.size() > 0) {
                Enumeration eoutedges = copyNode.outgoingEdges();

                while (eoutedges.hasMoreElements()) {
                    addOutgoingEdge((Edge) eoutedges.nextElement(), null);
                }
            }
        }

        /**
         * Appends at the end, so incoming order is insertion order; only the outgoing list is ever
         * sorted.
         */
        void addIncomingEdge(Edge edge) {
            if (incomingEdges == null) {
                incomingEdges = new DList();
            }

            incomingEdges.add(edge);

            if (graph != null) {
                graph.notifyForEdgeAdd(edge.edge);
            }
        }

        /**
         * Indexes the edge by target ID, then places it. With a filter, the edge goes before the
         * first existing edge for which filter(new, existing) holds: for a less-than predicate
         * over keys 1 and 3, a new key 2 fails against 1, passes against 3 and lands between them.
         * With no match, or no filter, it is appended.
         */
        void addOutgoingEdge(Edge edge, SortFilter filter) {
            if (outgoingEdges == null) {
                outgoingEdges = new DList();
            }

            if (toEdgesByID == null) {
                toEdgesByID = new OrderedMap(new LessString(), true);
            }

            toEdgesByID.add(edge.getToNodeID(), edge);

            if (filter != null) {
                DListIterator iter = outgoingEdges.begin();

                while (iter.hasMoreElements()) {
                    if (!filter.execute(edge, iter.get())) {
                        iter.advance();
                    } else {
                        outgoingEdges.insert(iter, edge);

                        if (graph != null) {
                            graph.notifyForEdgeAdd(edge.edge);
                        }

                        break;
                    }
                }

                // After an insert the loop breaks with the iterator still on an element, so this
                // append runs only when the scan reached the end without a match, including the
                // case of an empty list.
                if (!iter.hasMoreElements()) {
                    outgoingEdges.add(edge);

                    if (graph != null) {
                        graph.notifyForEdgeAdd(edge.edge);
                    }
                }
            } else {
                outgoingEdges.add(edge);

                if (graph != null) {
                    graph.notifyForEdgeAdd(edge.edge);
                }
            }
        }

        /**
         * Removes at most one Edge equal to the given one, equality being by edge object, then
         * drops the list once it is empty.
         */
        void removeIncomingEdge(Edge edge) {
            if (incomingEdges != null) {
                if (incomingEdges.size() > 0) {
                    incomingEdges.remove(edge, 1);

                    if (graph != null) {
                        graph.notifyForEdgeRemove(edge.edge);
                    }
                }

                if (incomingEdges.size() == 0) {
                    incomingEdges = null;
                }
            }
        }

        /**
         * Goes through removeIncomingEdge so each removal is notified; only this node's list
         * changes, and the source nodes keep their outgoing entries.
         */
        void removeAllIncomingEdges() {
            if (incomingEdges != null) {
                Enumeration ie = incomingEdges.elements();

                while (ie.hasMoreElements()) {
                    removeIncomingEdge((Edge) ie.nextElement());
                }
            }
        }

        /**
         * Mirror of removeIncomingEdge for the outgoing list, plus upkeep of the target-ID index.
         */
        void removeOutgoingEdge(Edge edge) {
            if (outgoingEdges != null) {
                if (outgoingEdges.size() > 0) {
                    outgoingEdges.remove(edge, 1);

                    if (graph != null) {
                        graph.notifyForEdgeRemove(edge.edge);
                    }
                }

                if (outgoingEdges.size() == 0) {
                    outgoingEdges = null;
                }

                if (toEdgesByID != null) {
                    // OrderedMap.remove by key takes out every index entry stored under this
                    // target's ID.
                    toEdgesByID.remove(edge.getToNodeID());

                    if (toEdgesByID.size() == 0) {
                        toEdgesByID = null;
                    }
                }
            }
        }

        /**
         * Counterpart of removeAllIncomingEdges for the outgoing list only; the targets keep their
         * incoming entries.
         */
        void removeAllOutgoingEdges() {
            if (outgoingEdges != null) {
                Enumeration iter = outgoingEdges.elements();

                while (iter.hasMoreElements()) {
                    removeOutgoingEdge((Edge) iter.nextElement());
                }
            }
        }

        /**
         * Reorders the outgoing list in place with the SortFilter as the ordering predicate; the
         * target-ID index is keyed separately and is unaffected.
         */
        void sortOutgoingEdges(SortFilter filter) {
            if (outgoingEdges != null) {
                Sorting.sort(outgoingEdges, filter);
            }
        }

        /**
         * Returns null, not an empty enumeration, when there are no edges; callers null-check the
         * result.
         */
        Enumeration incomingEdges() {
            if (incomingEdges != null && incomingEdges.size() > 0) {
                return incomingEdges.elements();
            }

            return null;
        }

        /**
         * Positional access by 0-based index; a missing list or an index outside 0..size-1 yields
         * null rather than an exception.
         */
        Edge incomingEdgeAt(int index) {
            if (incomingEdges != null &&
                incomingEdges.size() > 0 &&
                (index >= 0 && incomingEdges.size() > index)) {
                //getting 0-based index
                return (Edge) incomingEdges.at(index);
            }

            return null;
        }

        Enumeration outgoingEdges() {
            if (outgoingEdges != null && outgoingEdges.size() > 0) {
                return outgoingEdges.elements();
            }

            return null;
        }

        /**
         * Same bounds handling as incomingEdgeAt; childNodeAt reads the child at a given position
         * through it.
         */
        Edge outgoingEdgeAt(int index) {
            if (outgoingEdges != null &&
                outgoingEdges.size() > 0 &&
                (index >= 0 && outgoingEdges.size() > index)) {
                //getting 0-based index
                return (Edge) outgoingEdges.at(index);
            }

            return null;
        }

        /**
         * Finds edges to a target through the target's ID in toEdgesByID instead of scanning the
         * list; returns null when the index is absent or holds nothing under that ID.
         */
        Enumeration outgoingEdges(Node toNode) {
            Enumeration enumeration = null;

            if (toEdgesByID != null) {
                String toNodeID = getID(toNode);

                Enumeration found = toEdgesByID.values(toNodeID);

                if (found.hasMoreElements()) {
                    enumeration = found;
                }
            }

            return enumeration;
        }

        /**
         * Compares wrapped objects, and compares the wrapped object directly with a non-Node
         * argument; with hashCode returning the wrapped object's hash, a wrapper and its raw
         * object hash alike, which the HashSet lookups by raw object need.
         */
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }

            if (object instanceof Node) {
                return node.equals(((Node) object).node);
            } else {
                return node.equals(object);
            }
        }

        public int hashCode() {
            return node.hashCode();
        }

        private Node() {
        }
    }

    /*
     * ID of a graph node: the node's "-1020" property if it is PBased,
     * otherwise its hash code.
     */
    private static final String getID(Node node) {
        String id = node.node instanceof PBased ? getID((PBased) node.node) : null;

        // A non-PBased node, or a PBased one without a usable ID, falls back to the wrapped
        // object's hash code as a decimal string, since Node.hashCode delegates to it.
        return id == null ? String.valueOf(node.hashCode()) : id;
    }

    /**
     * Returns the trimmed "-1020" property of the PBased object, or its
     * hash code if that property is missing or blank.
     */
    public static final String getID(PBased model) {
        String id = null;
        Object property = model.getProperty("-1020");

        // Example: a value of "  A7 " gives "A7"; a value of "   " trims to empty and so falls
        // back to the hash code.
        if (property != null) {
            id = property.toString().trim();

            if (id.length() == 0) {
                id = null;
            }
        }

        return id == null ? String.valueOf(model.hashCode()) : id;
    }

    /**
     *  Iterator declaration
     */
    public static final class Iterator implements Graph.Iterator {
        private PBasedGraph graph;
        private Node currentNode;
        /**
         * 1 selects depth-first with a Stack, 2 breadth-first with a Queue; init rejects other
         * values only when a start node is given.
         */
        private int traversalOrder;
        /**
         * When true, nodes already stamped by this iterator are queued again, so a node reachable
         * along several paths is visited once per path, and on a cycle the walk does not end.
         */
        private boolean revisit;
        /**
         * Pending nodes; iterators built from this one hold the same container object, so
         * advancing either one consumes the other's pending nodes.
         */
        private Container nodesToVisit;
        /**
         * Filter tested in advance; init installs a predicate that accepts everything.
         */
        private UnaryPredicate condition;

        /**
         * Cached identity hash, 0 until the first hashCode call; it doubles as the stamp written
         * to Node.visitedMarker.
         */
        private int hashValue;

        /**
         * @see candle.fw.model.Iterator#atBegin
         */
        public boolean atBegin() {
            throw new MethodNotSupportedException();
        }

        /**
         * @see candle.fw.model.Iterator#atEnd
         */
        public boolean atEnd() {
            throw new MethodNotSupportedException();
        }

        /**
         * @see candle.fw.model.Iterator#hasMoreElements
         */
        public boolean hasMoreElements() {
            // The walk is over once advance finds the pending container empty and clears the
            // current node.
            return this.currentNode != null;
        }

        /**
         * @see candle.fw.model.Iterator#advance
         */
        public void advance() {
            // Pops the next pending node, queues its children before testing it, and repeats until
            // a node passes; so a node rejected by the condition, or no longer in the graph, still
            // leads the walk into its children. Popping an empty Stack or Queue raises
            // InvalidOperationException, which ends the walk with a null current node.
            boolean condTrue = false;

            while (!condTrue) {
                try {
                    currentNode =
                        (Node) ((traversalOrder == 1) ?
                                 ((Stack) nodesToVisit).pop() :
                                    ((Queue) nodesToVisit).pop());

                    pushChildNodes(currentNode);

                    // The contains check skips nodes that were removed from this graph, or that
                    // belong only to a graph sharing wrappers with it, while their children are
                    // still explored.
                    if ((graph.contains(currentNode.node)) &&
                        (condition.execute(currentNode.node))) {
                        condTrue = true;
                    }
                } catch (InvalidOperationException ioe) {
                    currentNode = null;
                    condTrue = true;
                }
            }
        }

        /**
         * @see candle.fw.model.Iterator#advance
         */
        public void advance(int amount) {
            // Capped at the graph size: with 5 nodes, advance(10) advances 5 times; a zero or
            // negative amount advances nothing.
            int localAmount = amount;

            if (localAmount > graph.size()) {
                localAmount = graph.size();
            }

            for (int i = 0; i < localAmount; i++) {
                advance();
            }
        }

        /**
         * @see candle.fw.model.Iterator#nextElement
         */
        public Object nextElement() {
            // Returns the wrapped object of the current node and then moves on; call it only while
            // hasMoreElements is true.
            Object result = currentNode.node;

            advance();

            return result;
        }

        /**
         * @see candle.fw.model.Iterator#get
         */
        public Object get() {
            return currentNode.node;
        }

        /**
         * @see candle.fw.model.Iterator#get
         */
        public Object get(int amount) {
            // Unlike get(), returns the Node wrapper itself; addGraph and attachGraphBranch call
            // get(0), which advances nothing, to obtain the wrapper they put into another node
            // set.
            advance(amount);

            return currentNode;
        }

        /**
         * @see candle.fw.model.Iterator#put
         */
        public void put(Object obj) {
            throw new MethodNotSupportedException();
        }

        /**
         * @see candle.fw.model.Iterator#put
         */
        public void put(int amount, Object obj) {
            throw new MethodNotSupportedException();
        }

        /**
         * @see candle.fw.model.Iterator#distance
         */
        public int distance(ForwardIterator iter) {
            throw new MethodNotSupportedException();
        }

        /**
         * @see candle.fw.model.Iterator#retreat
         */
        public void retreat() {
            throw new MethodNotSupportedException();
        }

        /**
         * @see candle.fw.model.Iterator#retreat
         */
        public void retreat(int amount) {
            throw new MethodNotSupportedException();
        }

        /**
         * @see candle.fw.model.Iterator#index
         */
        public int index() {
            throw new MethodNotSupportedException();
        }

        /**
         * @see candle.fw.model.Iterator#clone
         */
        public Object clone() {
            // Resolves to the Enumeration constructor, so the clone shares the pending container
            // and the visit stamp with this iterator.
            return new PBasedGraph.Iterator(this);
        }

        /**
         * @see candle.fw.model.Iterator#getContainer
         */
        public Container getContainer() {
            throw new MethodNotSupportedException();
        }

        /**
         * @see candle.fw.model.Iterator#isCompatibleWith
         */
        public boolean isCompatibleWith(InputIterator iter) {
            throw new MethodNotSupportedException();
        }

        /**
         * @see candle.fw.model.Iterator#equals
         */
        public boolean equals(Object obj) {
            if (super.equals(obj)) {
                Iterator iter = (Iterator) obj;

                if ((iter.graph == graph) &&
                    (iter.currentNode == currentNode)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        /**
         * @see candle.fw.model.Iterator#hashCode
         */
        public int hashCode() {
            // Caching keeps the stamp constant for the iterator's whole life, which the
            // visitedMarker comparisons depend on.
            if (hashValue == 0) {
                hashValue = super.hashCode();
            }

            return hashValue;
        }

        /**
         * Queues the targets of the node's outgoing edges. For depth-first the edges are read last
         * to first, so with children B then C the stack receives C then B and B pops first,
         * matching edge order. Each queued child is stamped with this iterator's hash, so later
         * edges to it are skipped unless revisit is set.
         */
        private void pushChildNodes(Node node) {
            if (node.outgoingEdges != null && node.outgoingEdges.size() > 0) {
                Node chd = null;

                if (traversalOrder == 1) {
                    BidirectionalIterator iter;
                    iter =
                        (BidirectionalIterator) (node.outgoingEdges.finish());

                    while (!iter.atBegin()) {
                        iter.retreat();
                        chd = ((Edge) iter.get()).toNode;

                        if ((revisit) || (chd.visitedMarker != hashCode())) {
                            nodesToVisit.add(chd);

                            chd.visitedMarker = hashCode();
                        }
                    }
                } else {
                    BidirectionalIterator iter;
                    iter = (BidirectionalIterator) (node.outgoingEdges.start());

                    while (!iter.atEnd()) {
                        chd = ((Edge) iter.get()).toNode;

                        if ((revisit) || (chd.visitedMarker != hashCode())) {
                            nodesToVisit.add(chd);

                            chd.visitedMarker = hashCode();
                        }

                        iter.advance();
                    }
                }
            }
        }

        /**
         * Constructor: Creates a new depth-first Iterator starting at the
         * first root node.
         */
        public Iterator(PBasedGraph graph) {
            this(graph, 1);
        }

        /**
         * Constructor: Creates a new depth-first Iterator starting at the
         * node specified, or over all nodes if the node is null.
         */
        public Iterator(PBasedGraph graph, Object property) {
            this(graph, property, 1, false);
        }

        /**
         * Constructor: Creates a new Iterator with the traversal order
         * specified and starting at the node specified.
         */
        public Iterator(PBasedGraph graph, Object property, int traverseOrder) {
            this(graph, property, traverseOrder, false);
        }

        /**
         * Constructor: Creates a new Iterator with the traversal order
         * specified, starting at the first root node.
         */
        public Iterator(PBasedGraph graph, int traverseOrder) {
            this(graph, traverseOrder, false);
        }

        /**
         * Constructor: Creates a new Iterator starting at the first root node.
         *
         * @param traverseOrder the traversal order - one of DFS, BFS
         * @param revisit if true, permit revisiting of a tree node
         */
        public Iterator(PBasedGraph graph, int traverseOrder, boolean revisit) {
            init(graph, traverseOrder, revisit);
        }

        /**
         * Constructor: Creates a new Iterator at the node specified and
         * the traversal order specified.
         *
         * @param node the Graph node to start the iteration from
         * @param traverseOrder the traversal order - one of DFS, BFS
         * @param revisit if true, permit revisiting of a tree node
         */
        public Iterator(PBasedGraph graph, Object node, int traverseOrder,
                        boolean revisit) {
            init(graph, node, traverseOrder, revisit);
        }

        /**
         * Constructor: Creates a new Iterator from an existing
         * Enumeration, copying its position and traversal order.
         */
        public Iterator(Enumeration enumeration) {
            // Copies position and state from another PBasedGraph.Iterator; the pending container
            // is the same object, and the copied hash value makes nodes the source already stamped
            // count as visited here. The revisit flag is not copied and stays false.
            if (enumeration != null) {
                if (enumeration instanceof PBasedGraph.Iterator) {
                    PBasedGraph.Iterator iterator =
                       (PBasedGraph.Iterator) enumeration;

                    graph = iterator.graph;
                    currentNode = iterator.currentNode;
                    traversalOrder = iterator.traversalOrder;
                    nodesToVisit = iterator.nodesToVisit;
                    hashValue = iterator.hashCode();
                    condition = iterator.condition;
                } else {
                    throw new IllegalArgumentException("Enumeration argument not a " +
                      "PBasedGraph.Iterator");
                }
            } else {
                throw new NullPointerException();
            }
        }

        /**
         * Constructor: Creates a new Iterator from and existing Enumeration
         * checking for additional conditional logic.
         */
        public Iterator(Enumeration enumer, UnaryPredicate condition) {
            // Same sharing as the single-argument copy but with a new condition; if the current
            // node fails it or has left the graph, the iterator advances at once to the first node
            // that passes.
            if (enumer == null || condition == null) {
                throw new NullPointerException();
            }

            if (enumer instanceof PBasedGraph.Iterator) {
                PBasedGraph.Iterator iter =
                   (PBasedGraph.Iterator) enumer;

                graph = iter.graph;
                currentNode = iter.currentNode;
                traversalOrder = iter.traversalOrder;

                nodesToVisit = iter.nodesToVisit;
                hashValue = iter.hashCode();

                this.condition = condition;

                if (currentNode != null) {
                    if (!graph.contains(currentNode.node) ||
                        !condition.execute(currentNode.node)) {
                        advance();
                    }
                }
            } else {
                throw new IllegalArgumentException("Enumeration argument not a " +
                                                   "PBasedGraph.Iterator");
            }
        }

        private Iterator() {
        }

        /**
         * Starts at the first entry of the root list; a graph with no recorded roots throws
         * InvalidOperationException, which is why start() checks the roots itself before building
         * an iterator.
         */
        private void init(PBasedGraph graph, int traversalOrder,
                          boolean revisit) {
            if (graph != null) {
                if (graph.rootNodes != null && graph.rootNodes.size() > 0) {
                    init(graph, graph.rootNodes.front(),
                         traversalOrder, revisit);
                } else {
                    throw new InvalidOperationException("No root nodes exist " +
                                                        "in graph");
                }
            } else {
                throw new NullPointerException();
            }
        }

        /**
         * Every path through here replaces the condition with an accept-all predicate, so the
         * filtering constructors set theirs afterwards.
         */
        private void init(PBasedGraph graph, Object start, int traversalOrder,
                          boolean revisit) {
            this.graph = graph;
            this.traversalOrder = traversalOrder;
            this.revisit = revisit;

            this.condition = new UnaryPredicate() {
                                 public boolean execute(Object obj) {
                                     return true;
                                 }
                             };

            // With a start node, the order must be 1 or 2 and the node must be in this graph; the
            // start becomes current and only its children are queued, so nodes not reachable from
            // it are never visited. The start itself is not stamped.
            if (graph != null && start != null) {
                if (! (traversalOrder == 1 || traversalOrder == 2)) {
                    throw new IllegalArgumentException();
                }

                if (!graph.containsNode(start)) {
                    throw new IllegalArgumentException();
                }

                // Takes the graph's own Node wrapper for the start object, which may be an equal
                // but different instance.
                currentNode =
                   (Node) ((HashSet) graph.getContainer()).get(start);

                if (traversalOrder == 1) {
                    nodesToVisit = new Stack();
                } else {
                    nodesToVisit = new Queue();
                }

                pushChildNodes(currentNode);
            } else {
                // With no start node, every node in the set is stamped and queued and the first
                // becomes current; since all are stamped, later child pushes add nothing unless
                // revisit is set, and each node is visited once. A Stack then pops the rest in
                // reverse set order; an order other than 1 builds a Queue here without validation.
                // An unallocated set gives an empty walk.
                if (graph != null && start == null) {
                    if (traversalOrder == 1) {
                        nodesToVisit = new Stack();
                    } else {
                        nodesToVisit = new Queue();
                    }

                    Container container = (Container) graph.getContainer();

                    if (container != null) {
                        Enumeration enumeration = container.elements();

                        while (enumeration.hasMoreElements()) {
                            Node node = (Node) enumeration.nextElement();

                            if (currentNode == null) {
                                currentNode = node;
                            } else {
                                nodesToVisit.add(node);
                            }

                            node.visitedMarker = hashCode();
                        }
                    }
                } else {
                    throw new NullPointerException();
                }
            }
        }
    }

    /*
     * Internal use only
     */
    protected class SortFilter implements BinaryPredicate {
        private final boolean useEdge;
        private final BinaryPredicate predicate;
        private final Integer id;

        /**
         * Exactly one of propertyName and propertyNameArray is set by the constructor; workBuffer
         * exists only alongside the array.
         */
        private String propertyName;
        private Array propertyNameArray;
        private StringBuffer workBuffer;

        /**
         * A null langId means TO_NODE; a null property means the "-1022" property; an Array of
         * names builds a combined key in workBuffer; any other property must be a String or the
         * cast fails.
         */
        public SortFilter(BinaryPredicate pred, Integer langId, Object property) {
            if (pred == null) {
                throw new NullPointerException("Required predicate argument " +
                                               "null");
            }

            if (langId == null) {
                id = TO_NODE;
            } else {
                id = langId;
            }

            useEdge = id.equals(EDGE);

            if (property == null) {
                propertyName = "-1022";
            } else if (property instanceof Array) {
                propertyNameArray = (Array) property;
                workBuffer = new StringBuffer(80);
            } else {
                propertyName = (String) property;
            }

            this.predicate = pred;
        }

        /**
         * Reads the compare key from each side, falling back to the object itself when it is not
         * PBased or the property is null, then applies the predicate. With names ["a","b"] and
         * values "x" and absent, StringBuffer appends "null" for the absent value, giving "xnull".
         * workBuffer is reused for both sides, and the source string is taken before the reset for
         * the destination.
         */
        public boolean execute(Object obj1, Object obj2) {
            Object source = useEdge ? ((Edge) obj1).edge:((Edge) obj1).toNode.node;
            Object dest = useEdge ? ((Edge) obj2).edge:((Edge) obj2).toNode.node;

            Object sourceObject = null;
            Object destObject = null;

            if (source instanceof PBased) {
                 if (propertyNameArray != null) {
                     workBuffer.setLength(0);

                     Enumeration enumeration = propertyNameArray.elements();

                     while (enumeration.hasMoreElements()) {
                         String propName = (String) enumeration.nextElement();

                         workBuffer.append(((PBased) source).getProperty(propName));
                     }

                     sourceObject = workBuffer.toString();
                 } else {
                     sourceObject = ((PBased) source).getProperty(propertyName);
                 }
            }

            if (dest instanceof PBased) {
                 if (propertyNameArray != null) {
                     workBuffer.setLength(0);

                     Enumeration enumeration = propertyNameArray.elements();

                     while (enumeration.hasMoreElements()) {
                         String propName = (String) enumeration.nextElement();

                         workBuffer.append(((PBased)dest).getProperty(propName));
                     }

                     destObject = workBuffer.toString();
                } else {
                     destObject = ((PBased) dest).getProperty(propertyName);
                }
            }

            if (sourceObject == null) {
                 sourceObject = source;
            }

            if (destObject == null) {
                 destObject = dest;
            }

            return predicate.execute(sourceObject, destObject);
        }
    }

    /**
     * Internal use only.
     */
    private class NodeListener implements PBasedModel.Listener {
        /**
         * Each handler passes the same event object on to the graph's own listeners, letting graph
         * listeners hear property changes on any PBasedModel node or edge the graph registered
         * this listener with.
         */
        public void propertyAdded(PBasedEvent event) {
            Object dummy = null;
            Function function = unit.entry(entryOf.Public, "NodeListener.propertyAdded");

            PBasedGraph.this.notifyForPropertyAdded(event);

            function.exit();
        }

        public void propertyRemoved(PBasedEvent event) {
            Object dummy = null;
            Function function = unit.entry(entryOf.Public, "NodeListener.propertyRemoved");

            PBasedGraph.this.notifyForPropertyRemoved(event);

            function.exit();
        }

        public void propertyChanged(PBasedEvent event) {
            Object dummy = null;
            Function function = unit.entry(entryOf.Public, "NodeListener.propertyChanged");

            PBasedGraph.this.notifyForPropertyChanged(event);

            function.exit();
        }
    }

    /**
     * PBasedGraph listener interface.
     */
    public interface Listener extends EventListener {
        /**
         * Report that one or more node(s) and/or edge(s) has been added to it.
         *
         * @param event The event state.
         */
        public void nodeAdded(PBasedEvent event);

        /**
         * Report that one or more node(s) and/or edge(s) have been removed from it.
         *
         * @param event The event state.
         */
        public void nodeRemoved(PBasedEvent event);

        /**
         * Report that a node has been replaced in the graph.
         *
         * @param event The event state.
         */
        public void nodeReplaced(PBasedEvent event);

        /**
         * Report that one or more node(s) and/or edge(s) has been added to it.
         *
         * @param event The event state.
         */
        public void edgeAdded(PBasedEvent event);

        /**
         * Report that one or more node(s) and/or edge(s) have been removed from it.
         *
         * @param event The event state.
         */
        public void edgeRemoved(PBasedEvent event);

        /**
         * Report that a property has been added to the graph.
         *
         * @param event The event state.
         */
        public void propertyAdded(PBasedEvent event);

        /**
         * Report that a property has been removed from the graph.
         *
         * @param event The event state.
         */
        public void propertyRemoved(PBasedEvent event);

        /**
         * Report that a property changed in the graph.
         *
         * @param event The event state.
         */
        public void propertyChanged(PBasedEvent event);
    }

    /**
     * Notifier interface.
     */
    public interface Notifier extends BaseNotifier {
        /**
         * Add a PBasedGraph interface listener.
         *
         * @param pBasedGraphListener The listener instance.
         */
        public void addPBasedGraphListener(Listener pBasedGraphListener);

        /**
         * Add a PBasedGraph interface listener.
         *
         * @param pBasedGraphListener The listener instancce.
         * @param key The listener key.
         */
        public void addPBasedGraphListener(Listener pBasedGraphListener, Object key);

        /**
         * Add a PBasedGraph interface listener.
         *
         * @param pBasedGraphListener The listener instance.
         * @param restrict The selection criteria.
         */
        public void addPBasedGraphListener(Listener pBasedGraphListener,
                                                   UnaryPredicate restrict);

        /**
         * Add a PBasedGraph interface listener.
         *
         * @param pBasedGraphListener The listener instance.
         * @param key The listener key.
         * @param restrict The selection criteria.
         */
        public void addPBasedGraphListener(Listener pBasedGraphListener,
                                                   Object key,
                                                   UnaryPredicate restrict);

        /**
         * Remove a PBasedGraph interface.
         *
         * @param pBasedGraphListener The listener instance.
         */
        public void removePBasedGraphListener(Listener pBasedGraphListener);
    }

    /**
     * Default constructor.
     */
    public PBasedGraph() {
    }

    /**
     * Used internally to classify fast allocation constructors.
     */
    public PBasedGraph(Object dummy1, String dummy2, String dummy3) {
        super(dummy1, dummy2, dummy3);
    }

    /**
     * Used internally to classify fast allocation constructors.
     */
    public PBasedGraph(Object dummy1, String dummy2) {
        super(dummy1, dummy2);
    }

    /**
     * Used internally to classify fast allocation constructors.
     */
    public PBasedGraph(String dummy) {
        super(dummy);
    }

    /**
     * Deep copy constructor for PBasedGraph.
     *
     * @param model The source PBasedGraph.
     */
    public PBasedGraph(PBasedGraph model) {
        copy(model, true);
    }

    /**
     * Copy constructor for PBasedGraph.
     *
     * @param model The source PBasedGraph.
     * @param cloneAction The clone action.
     */
    public PBasedGraph(PBasedGraph model, boolean cloneAction) {
        copy(model, cloneAction);
    }

    /**
     * Internal use only
     */
    public void setComparator(BinaryPredicate compareWith) {
        // The comparator can be set once and must be set before the first node or edge is added:
        // allocateNodeCollections installs IdenticalTo when none is set and hashes both sets with
        // whichever comparator is current, after which this throws InvalidOperationException.
        if (compareWith == null) {
            throw new NullPointerException();
        }

        if (comparator == null) {
            comparator = compareWith;
        } else {
            throw new InvalidOperationException("Comparator already associated " +
                                                "with graph");
        }
    }

    /**
     * @see candle.fw.model.PBasedContainer#add
     */
    public Object add(Object obj) {
        // Container-style add maps to addNode, so it throws on a duplicate and returns the graph,
        // not the element.
        return addNode(obj);
    }

    /**
     * @see candle.fw.model.PBasedGraph#addNode
     */
    public Graph addNode(Object node) {
        Object dummy1 = null;
        Function entryToken =
            unit.entry(entryOf.Public, "addNode(Object)");

        if (node == null) {
            throw new NullPointerException();
        }

        // Adds an unconnected node, which becomes both a root and a leaf; an object already
        // present throws IllegalArgumentException.
        addGraphNode(node);

        return (Graph) entryToken.exitFunction(this);
    }

    /**
     * @see candle.fw.model.PBasedGraph#removeNode
     */
    public Object removeNode(Object node) {
        Object dummy1 = null;
        Function entryToken =
            unit.entry(entryOf.Public, "removeNode(Object)");

        return entryToken.exitFunction(removeNode(node, false));
    }

    /**
     * @see candle.fw.model.PBasedGraph#removeNode
     */
    public Object removeNode(Object node, boolean subTree) {
        Object dummy1 = null;
        Function entryToken =
            unit.entry(entryOf.Public, "removeNode(Object,boolean)");
        Object returnValue = null;

        if (node == null) {
            throw new NullPointerException();
        }

        Object dummy2 = null;

        // Without subTree only this node goes: its edges are detached from in-graph neighbours
        // unless the node is shared with another graph, in which case every edge list is left
        // intact for the other graph. With subTree the descendants go first, bottom-up.
        if (!subTree) {
            if (isNodeSharedByMultipleGraphs(node)) {
                returnValue = removeGraphNode(node, false, false);
            } else {
                returnValue = removeGraphNode(node, true, true);
            }
        } else {
            returnValue = removeGraphNodeChildren(node);
        }

        return entryToken.exitFunction(returnValue);
    }

    /**
     * Post-order removal: children are removed before their parent, each with the same
     * shared-or-not choice. childNodes returns a snapshot Vector, so the removals do not disturb
     * the enumeration. Example: for A->B->C it removes C, then B, then A.
     */
    private Object removeGraphNodeChildren(Object node) {
        Object dummy1 = null;
        Function entryToken =
            unit.entry(entryOf.Private, "removeGraphNodeChildren(Object)");
        Object result = null;

        Object dummy2 = null;

        Enumeration child = childNodes(node);

        if (child != null) {
            while (child.hasMoreElements()) {
                removeGraphNodeChildren(child.nextElement());
           }
        }

        if (isNodeSharedByMultipleGraphs(node)) {
            result = removeGraphNode(node, false, false);
        } else {
            result = removeGraphNode(node, true, true);
        }

        return entryToken.exitFunction(result);
    }

    /**
     * Won't implement
     *
     * @see candle.fw.model.PBasedGraph#remove
     */
    public int remove(Object obj) {
        throw new MethodNotSupportedException();
    }

    /**
     * Won't implement
     *
     * @see candle.fw.model.PBasedGraph#remove
     */
    public int remove(Object obj, int amount) {
        throw new MethodNotSupportedException();
    }

    /**
     * Won't implement
     *
     * @see candle.fw.model.PBasedContainer#remove
     */
    public Object remove(Enumeration enumeration) {
        throw new MethodNotSupportedException();
    }

    /**
     * Won't implement
     *
     * @see candle.fw.model.PBasedContainer#remove
     */
    public int remove(Enumeration start, Enumeration finish) {
        throw new MethodNotSupportedException();
    }

    /**
     * This method removes all the nodes from the graph and does not
     * throw an exception.
     *
     * @return the number of elements removed
     */
    public int removeAllNodes() {
        // Returns the node count before clearing; no notifyForNodeRemove calls are made for the
        // cleared nodes here.
        int result = size();

        clearNodeCollections();

        return result;
    }

    /**
     * @see candle.fw.model.PBasedContainer#replace
     */
    public Object replaceNode(Object oldNode, Object newNode) {
        Object dummy1 = null;
        Function entryToken =
            unit.entry(entryOf.Public, "replaceNode(Object,Object)");

        Object returnValue = null;

        if (oldNode == null || newNode == null) {
            throw new NullPointerException();
        }

        Object dummy2 = null;

        if (entryToken.isTracing(classOf.Detail)) {
            entryToken.print("OldNode class: " + oldNode.getClass().getName());
            entryToken.print("NewNode class: " + newNode.getClass().getName());
        }

        // The node and leaf sets hash by the wrapped object, so the wrapper leaves them before its
        // object changes and returns after; the root list is an unhashed Array holding the same
        // wrapper, and edges keep pointing at it, so root status and connections carry over.
        if (getContainer() != null && size() > 0) {
            Node graphNode = (Node) ((HashSet) getContainer()).get(oldNode);

            if (entryToken.isTracing(classOf.Detail) && graphNode == null) {
                entryToken.print("graphNode to be replaced not found");
            }

            if (graphNode != null) {
                // The replaced object is returned; null when oldNode is not in the graph.
                returnValue = graphNode.node;

                ((HashSet) getContainer()).remove(graphNode, 1);

                boolean wasLeaf = leafNodes.remove(graphNode, 1) > 0;

                graphNode.node = newNode;

                getContainer().add(graphNode);

                if (wasLeaf) {
                    leafNodes.add(graphNode);
                }

                notifyForNodeReplace(oldNode, newNode);
            }
        }

        return entryToken.exitFunction(returnValue);
    }

    /**
     * @see candle.fw.model.PBasedGraph#replace
     */
    public int replace(Object oldData, Object newData) {
        // Passes size() as the count, which covers every matching node.
        return replace(oldData, newData, size());
    }

    /**
     * @see candle.fw.model.PBasedGraph#replace
     */
    public int replace(Object oldData, Object newData, int count) {
        // Matches by the graph comparator bound to oldData, so each node wrapper is compared as
        // comparator(wrapper, oldData); with IdenticalTo this selects nodes whose object equals
        // oldData. Each match keeps its wrapper and edges, is re-hashed under newData and reported
        // as a replacement. Returns how many were replaced, at most count; a count below 1 throws.
        if (oldData == null || newData == null) {
            throw new NullPointerException();
        }

        if (count < 1) {
            throw new IllegalArgumentException();
        }

        int index = 0;
        Object dummy1;

        if (getContainer() != null && size() > 0) {
            Enumeration enumeration = new ConditionalEnumerationFix(getContainer().elements(),
                                                     new BindSecondPredicate(comparator,
                                                                             oldData));

            while (enumeration.hasMoreElements() && (index < count)) {
                Node graphNode = (Node) enumeration.nextElement();

                ((HashSet) getContainer()).remove(graphNode, 1);

                graphNode.node = newData;

                getContainer().add(graphNode);

                notifyForNodeReplace(oldData, newData);

                index++;
            }
        }

        return index;
    }

    /**
     * @see candle.fw.model.PBasedGraph#sort
     */
    public void sort(Object parent, BinaryPredicate pred, Integer langId,
                     String prop, boolean recurse) {
        if ((parent == null) || (pred == null)) {
            throw new NullPointerException();
        }

        // Only the order of outgoing edges changes, which is what childNodes, childNodeAt and
        // depth-first walks read.
        SortFilter filter = new SortFilter(pred, langId, prop);

        if (recurse != true) {
            Node node = (Node) ((HashSet) getContainer()).get(parent);

            if (node != null) {
                node.sortOutgoingEdges(filter);
            }
        } else {
            // Recursive mode walks depth-first from the parent and sorts each node it reaches; a
            // node's children are queued before that node is sorted, so the visit order is the
            // unsorted one, but every reachable node is still sorted. An unknown parent throws
            // IllegalArgumentException here, while the non-recursive branch ignores it.
            Iterator iter = new Iterator(this, parent, 1, false);

            while (iter.hasMoreElements()) {
                Node node = (Node) ((HashSet) getContainer()).get(iter.nextElement());

                if (node != null) {
                    node.sortOutgoingEdges(filter);
                }
            }
        }
    }

    /**
     * @see candle.fw.model.PBasedGraph#getNodes
     */
    public Enumeration getNodes() {
        // Walks every node in the set, not only those reachable from a root; depth-first here
        // means reverse set order after the first node.
        return new Iterator(this, null);
    }

    /**
     * @see candle.fw.model.PBasedGraph#getNode
     */
    public Object getNode(Object node) {
        // Returns the graph's stored instance equal to the argument, or null; a null argument
        // throws NullPointerException, and contains and containsNode inherit that.
        if (node == null) {
            throw new NullPointerException();
        }

        return getGraphNode(node);
    }

    /**
     * @see candle.fw.model.PBasedGraph#containsNode
     */
    public boolean containsNode(Object node) {
        return (getNode(node) != null);
    }

    /**
     * @see candle.fw.model.PBasedGraph#findNode
     */
    public Enumeration findNode(Object model) {
        // The argument is typed Object, so this calls the (Object, int) overload, not (PBased,
        // int), even when given a PBased.
        return findNode(model, 1);
    }

    /**
     * @see candle.fw.model.PBasedGraph#findNode
     */
    public Enumeration findNode(Object model, int traversalMode) {
        // Returns a walk starting at the node itself, so its first element is that node; null when
        // the node is absent.
        if (containsNode(model)) {
            return new Iterator(this, model, traversalMode, false);
        } else {
            return null;
        }
    }

    /**
     * @see candle.fw.model.PBasedGraph#findNode
     */
    public Enumeration findNode(PBased model) {
        // Unlike the iterator-based finds, returns a position in the node set whose elements are
        // Node wrappers; it sits at the end when nothing matches, and the result is null for an
        // empty graph.
        Container container = getContainer();

        Enumeration result = null;

        if (container != null && container.size() > 0) {
            result = findNode(container, model);
        }

        return result;
    }

    /**
     * @see candle.fw.model.PBasedGraph#findNode
     */
    public Enumeration findLeafNode(PBased model) {
        Enumeration result = null;

        if (leafNodes != null) {
            result = findNode(leafNodes, model);
        }

        return result;
    }

    /**
     * Linear scan applying PBasedMatchPredicate to each wrapped object; stops at the first match
     * and returns the set iterator positioned there.
     */
    private Enumeration findNode(Container container, PBased model) {
        ForwardIterator begin = container.start();
        ForwardIterator end = container.finish();

        UnaryPredicate condition = new PBasedMatchPredicate(model);

        while (!begin.equals(end)) {
            if (condition.execute(((Node) begin.get()).node)) {
                break;
            } else {
                begin.advance();
            }
        }

        return begin;
    }

    /**
     * @see candle.fw.model.PBasedGraph#findNode
     */
    public Enumeration findNode(PBased model, int mode) {
        // Starts at the first root, so only nodes reachable from it are searched, and wraps the
        // walk in a filtering iterator; a graph with no roots throws InvalidOperationException.
        if (model == null) {
            throw new NullPointerException();
        }

        Object dummy = null;
        PBasedGraph.Iterator iter = new Iterator(this, mode);

        return new Iterator(iter, new PBasedMatchPredicate(model));
    }

    /**
     * @see candle.fw.model.PBasedGraph#findNode
     */
    public Enumeration findNode(Object startAt, int traversalMode,
                                UnaryPredicate condition) {
        // A null startAt walks every node in the set; otherwise the walk starts at startAt. Either
        // way the condition filters it.
        if (condition == null) {
            throw new NullPointerException();
        }

        Object dummy = null;
        PBasedGraph.Iterator iter = new Iterator(this, startAt, traversalMode);

        return new Iterator(iter, condition);
    }

    /**
     * @see candle.fw.model.PBasedGraph#findFirstNode
     */
    public PBased findFirstNode(PBased target) {
        // findNode(PBased) yields Node wrappers, hence the unwrap here; the mode-based overloads
        // below yield wrapped objects directly.
        Enumeration eNum = findNode(target);

        PBased result = null;

        if (eNum != null && eNum.hasMoreElements()) {
            result = (PBased) ((Node) eNum.nextElement()).node;
        }

        return result;
    }

    /**
     * @see candle.fw.model.PBasedGraph#findFirstLeafNode
     */
    public PBased findFirstLeafNode(PBased target) {
        Enumeration eNum = null;
        PBased result = null;

        if (leafNodes != null) {
            eNum = findLeafNode(target);

            if (eNum != null && eNum.hasMoreElements()) {
                result = (PBased) ((Node) eNum.nextElement()).node;
            }
        }

        return result;
    }

    /**
     * @see candle.fw.model.PBasedGraph#findFirstNode
     */
    public PBased findFirstNode(PBased target, int traversalMode) {
        Enumeration eNum = findNode(target, traversalMode);

        PBased result = null;

        if (eNum != null && eNum.hasMoreElements()) {
            result = (PBased) eNum.nextElement();
        }

        return result;
    }

    /**
     * @see candle.fw.model.PBasedGraph#findFirstNode
     */
    public PBased findFirstNode(Object startAt, int traversalMode,
                                UnaryPredicate condition) {
        // The first match is cast to PBased, so a condition that accepts non-PBased objects makes
        // the cast fail.
        Enumeration eNum = findNode(startAt, traversalMode, condition);

        PBased result = null;

        if (eNum != null && eNum.hasMoreElements()) {
            result = (PBased) eNum.nextElement();
        }

        return result;
    }

    /**
     * @see candle.fw.model.Container#contains
     */
    public boolean contains(Object obj) {
        return containsNode(obj);
    }

    /**
     * @see candle.fw.model.Container#nodes
     */
    public Enumeration nodes() {
        // Like elements, this reaches only nodes reachable from the first root, and is null
        // without roots; getNodes covers every node.
        return start();
    }

    /**
     * @see candle.fw.model.PBasedGraph#parentNodes
     */
    public Enumeration parentNodes(Object node) {
        // Returns a snapshot of the source objects of incoming edges whose source is still in this
        // graph; a parent with two edges to this node appears twice. Null for a root or when no
        // source qualifies; an unknown node throws IllegalArgumentException.
        Enumeration enumeration = null;

        if (node == null) {
            throw new NullPointerException();
        }

        Node graphNode = null;
        if ((graphNode =
               (Node) ((HashSet) getContainer()).get(node)) == null) {
            throw new IllegalArgumentException();
        }

        if (!isRootNode(node)) {
            Vector nodes = new Vector();
            Enumeration enumEdges = graphNode.incomingEdges();

            if (enumEdges != null) {
                while (enumEdges.hasMoreElements()) {
                    Edge edge = (Edge) enumEdges.nextElement();

                    if (((HashSet) getContainer()).get(edge.fromNode) != null) {
                        nodes.addElement(edge.fromNode.node);
                    }
                }
            }
        
            if (nodes.size() > 0) {
                enumeration = nodes.elements();
            }
        }

        return enumeration;
    }

    /**
     * @see candle.fw.model.PBasedGraph#childNodes
     */
    public Enumeration childNodes(Object node) {
        // Targets in outgoing-edge order, skipping targets no longer in this graph; two edges to
        // one target list it twice. The leaf test is strict, so any outgoing edge leads into the
        // scan, and the result is null when every target is gone.
        Enumeration enumeration = null;

        if (node == null) {
            throw new NullPointerException();
        }

        Node graphNode = null;
        if ((graphNode =
               (Node) ((HashSet) getContainer()).get(node)) == null) {
            throw new IllegalArgumentException();
        }

        if (!isLeafNode(node)) {
            Vector nodes = new Vector();
            Enumeration enumEdges = graphNode.outgoingEdges();

            if (enumEdges != null) {
                while (enumEdges.hasMoreElements()) {
                    Edge edge = (Edge) enumEdges.nextElement();

                    if (((HashSet) getContainer()).get(edge.toNode) != null) {
                        nodes.addElement(edge.toNode.node);
                    }
                }
            }
        
            if (nodes.size() > 0) {
                enumeration = nodes.elements();
            }
        }

        return enumeration;
    }

    /**
     * @see candle.fw.model.PBasedGraph#childNodeAt
     */
    public Object childNodeAt(Object node, int index) {
        Object result = null;

        if (node == null) {
            throw new NullPointerException();
        }

        Node graphNode = null;
        if ((graphNode =
               (Node) ((HashSet) getContainer()).get(node)) == null) {
            throw new IllegalArgumentException();
        }

        // The bound is the strict child count, that is every outgoing edge, and the index
        // addresses the raw edge list; with 3 outgoing edges, index 3 throws "index: 3,
        // childnodeCount: 3".
        int size = childNodeCount(node);

        if (index < 0 || size <= index) {
            throw new IndexOutOfBoundsException("index: " + index +
                                                ", childnodeCount: " +
                                                 size);
        }

        if (!isLeafNode(node)) {
            result = graphNode.outgoingEdgeAt(index).toNode.node;
        }

        return result;
    }

    /**
     * @see candle.fw.model.PBasedGraph#childNodeCount(Object node)
     */
    public int childNodeCount(Object obj) {
        // Strict by default, the opposite of parentNodeCount's default.
        Object dummy = null;
        Function entryToken =
            unit.entry(entryOf.Public, "childNodeCount(Object)");

        return entryToken.exitFunction(childNodeCount(obj, true));
    }

    /**
     * @see candle.fw.model.PBasedGraph#childNodeCount(Object, boolean)
     */
    public int childNodeCount(Object obj, boolean strict) {
        // Strict returns the raw outgoing edge count; non-strict counts only edges whose target is
        // still in this graph. Example: edges to B and C, where C was removed while shared and so
        // kept its edges, give 2 strict and 1 non-strict. An unknown node throws
        // IllegalArgumentException from the leaf test.
        Object dummy = null;
        Function entryToken =
            unit.entry(entryOf.Public, "childNodeCount(Object,boolean)");

        int size = 0;
        Node parentNode = null;

        if (obj == null) {
            throw new NullPointerException();
        }

        if (!isLeafNode(obj, strict)) { // strict mode checked for optimal performance ...
            if ((parentNode = (Node) ((HashSet) getContainer()).get(obj)) != null) {
                if (parentNode.outgoingEdges != null && parentNode.outgoingEdges.size() > 0) {
                    if (strict) {
                        size = parentNode.outgoingEdges.size();
                    } else {
                        Enumeration childNodes = parentNode.outgoingEdges();

                        while (childNodes.hasMoreElements()) {
                            Edge childEdge = (Edge) childNodes.nextElement();

                            if (((HashSet) getContainer()).get(childEdge.toNode) != null) {
                                size++;
                            }
                        }
                    }
                }
            } else {
                if (entryToken.isTracing(classOf.Error)) {
                    entryToken.print("ERROR: parentNode not found in " +
                      "node collection:\n" + obj);
                }

                throw new IllegalArgumentException();
            }
        }

        return entryToken.exitFunction(size);
    }

    /**
     * @see candle.fw.model.PBasedGraph#parentNodeCount(Object node)
     */
    public int parentNodeCount(Object obj) {
        // Non-strict by default, so parents outside this graph are not counted.
        Object dummy = null;
        Function entryToken =
            unit.entry(entryOf.Public, "parentNodeCount(Object)");

        return entryToken.exitFunction(parentNodeCount(obj, false));
    }

    /**
     * @see candle.fw.model.PBasedGraph#parentNodeCount(Object, boolean)
     */
    public int parentNodeCount(Object obj, boolean strict) {
        // Mirror of childNodeCount over incoming edges: strict counts every incoming edge,
        // non-strict only those whose source is in this graph.
        Object dummy = null;
        Function entryToken =
            unit.entry(entryOf.Public, "parentNodeCount(Object,boolean)");

        int size = 0;
        Node childNode = null;

        if (obj == null) {
            throw new NullPointerException();
        }

        if (!isRootNode(obj, strict)) { // strict mode checked for optimal performance ...
            if ((childNode = (Node) ((HashSet) getContainer()).get(obj)) != null) {
                if (childNode.incomingEdges != null && childNode.incomingEdges.size() > 0) {
                    if (strict) {
                        size = childNode.incomingEdges.size();
                    } else {
                        Enumeration parentNodes = childNode.incomingEdges();

                        while (parentNodes.hasMoreElements()) {
                            Edge parentEdge = (Edge) parentNodes.nextElement();

                            if (((HashSet) getContainer()).get(parentEdge.fromNode) != null) {
                                size++;
                            }
                        }
                    }
                }
            } else {
                if (entryToken.isTracing(classOf.Error)) {
                    entryToken.print("ERROR: childNode not found in " +
                      "node collection:\n" + obj);
                }

                throw new IllegalArgumentException();
            }
        }

        return entryToken.exitFunction(size);
    }

    /**
     * @see candle.fw.model.PBasedGraph#indexOf
     */
    public int indexOf(Object parent, Object child) {
        // Position of the first outgoing edge whose target is exactly child, compared by reference
        // rather than equals, in the raw edge list, or -1; with edges to B, C and C,
        // indexOf(parent, C) is 1.
        int index = -1;
        
        if (parent == null) {
            throw new NullPointerException();
        }

        Node graphNode = null;
        if ((graphNode =
               (Node) ((HashSet) getContainer()).get(parent)) == null) {
            throw new IllegalArgumentException();
        }

        if (!isLeafNode(parent)) {
            Enumeration enumeration = graphNode.outgoingEdges();
            int counter = 0;

            if (enumeration != null) {
                while (enumeration.hasMoreElements()) {
                    if (child == ((Edge) enumeration.nextElement()).toNode.node) {
                        index = counter;

                        break;
                    }

                    counter++;
                }
            }
        }

        return index;
    }

    /**
     * @see candle.fw.model.PBasedGraph#nodeCount
     */
    public int nodeCount() {
        return size();
    }

    /**
     * Won't implement
     *
     * @see candle.fw.model.PBasedGraph#count
     */
    public int count(Object A) {
        throw new MethodNotSupportedException();
    }

    /**
     * @see candle.fw.model.PBasedGraph#isRootNode
     */
    public boolean isRootNode(Object node) {
        // Non-strict by default: a node counts as a root when none of its parents is in this
        // graph.
        return isRootNode(node, false);
    }

    /**
     * @see candle.fw.model.PBasedGraph#isRootNode
     */
    public boolean isRootNode(Object node, boolean strict) {
        // Throws NullPointerException for null and IllegalArgumentException for a node not in the
        // graph, so status must be read before a node leaves the set; removeGraphNode reads it
        // first for that reason.
        boolean retVal = true;

        if (node == null) {
            throw new NullPointerException();
        }

        if (!contains(node)) {
            throw new IllegalArgumentException();
        }

        Node graphNode = (Node) ((HashSet) getContainer()).get(node);

        if (graphNode.incomingEdges != null && graphNode.incomingEdges.size() > 0) {
            if (strict) {
                retVal = false;
            } else {
                Enumeration innerEnum = graphNode.incomingEdges();

                while (innerEnum.hasMoreElements()) {
                    Edge edge = (Edge) innerEnum.nextElement();

                    if (((HashSet) getContainer()).get(edge.fromNode) != null) {
                        retVal = false;

                        break;
                    }
                }
            }
        }

        return retVal;
    }

    /**
     * @see candle.fw.model.PBasedGraph#rootNodes
     */
    public Enumeration rootNodes() {
        // Snapshot of the wrapped objects in the recorded root list, in its order; the list is
        // kept up to date by the add and remove paths, not recomputed here. Null only before the
        // collections are first allocated; otherwise it may be empty.
        Vector elements = new Vector();
        Enumeration enumeration = null;

        if (rootNodes != null) {
            Enumeration ie = rootNodes.elements();

            if (ie != null) {
                while (ie.hasMoreElements()) {
                    elements.addElement(((Node) ie.nextElement()).node);
                }

                enumeration = elements.elements();
            }
        }

        return enumeration;
    }

    /**
     * @see candle.fw.model.PBasedGraph#rootNodeCount
     */
    public int rootNodeCount() {
        if (rootNodes != null) {
            return rootNodes.size();
        } else {
            return 0;
        }
    }

    /**
     * @see candle.fw.model.PBasedGraph#isLeafNode
     */
    public boolean isLeafNode(Object node) {
        // Strict by default: any outgoing edge, even one to a node outside this graph, makes the
        // node a non-leaf.
        return isLeafNode(node, true);
    }

    /**
     * @see candle.fw.model.PBasedGraph#isLeafNode
     */
    public boolean isLeafNode(Object node, boolean strict) {
        boolean retVal = true;

        if (node == null) {
            throw new NullPointerException();
        }

        if (!contains(node)) {
            throw new IllegalArgumentException();
        }

        Node graphNode = (Node) ((HashSet) getContainer()).get(node);

        if (graphNode.outgoingEdges != null && graphNode.outgoingEdges.size() > 0) {
            if (strict) {
                retVal = false;
            } else {
                Enumeration innerEnum = graphNode.outgoingEdges();

                while (innerEnum.hasMoreElements()) {
                    Edge edge = (Edge) innerEnum.nextElement();

                    if (((HashSet) getContainer()).get(edge.toNode) != null) {
                        retVal = false;

                        break;
                    }
                }
            }
        }

        return retVal;
    }

    /**
     * @see candle.fw.model.PBasedGraph#leafNodes
     */
    public Enumeration leafNodes() {
        // Copies into a PBasedArray, so callers can change the graph while enumerating the result;
        // null before allocation.
        if (leafNodes != null) {
            Enumeration ie = leafNodes.elements();
            PBasedArray elements = new PBasedArray();

            while (ie.hasMoreElements()) {
                elements.add(((Node) ie.nextElement()).node);
            }
            return elements.elements();
        }

        return null;
    }

    /**
     * @see candle.fw.model.PBasedGraph#leafNodeCount
     */
    public int leafNodeCount() {
        if (leafNodes != null) {
            return leafNodes.size();
        } else {
            return 0;
        }
    }

    /**
     * @see candle.fw.model.PBasedGraph#isNodeSharedByMultipleGraphs
     */
    public boolean isNodeSharedByMultipleGraphs(Object object) {
        Object dummy = null;
        Function entryToken =
            unit.entry(entryOf.Public, "isNodeSharedByMultipleGraphs(Object)");

        if (object == null) {
            throw new NullPointerException();
        }

        boolean shared = false;

        // An object not in this graph is reported as not shared rather than rejected.
        Node graphNode = (Node) ((HashSet) getContainer()).get(object);

        // A node counts as shared if any incoming edge comes from a node outside this graph,
        // either directly or through an in-graph ancestor. The recursion follows parent edges and
        // skips ancestors it has already visited.
        if (graphNode != null) {
            shared = isNodeShared(graphNode, new Vector());
        }

        return entryToken.exitFunction(shared);
    }

    /**
     * visited stops the recursion on cycles and on ancestors reached by two paths; a node seen
     * before reports false, leaving the decision to other branches. Example: in-graph A->B plus an
     * edge into A from a node outside the set: B's check recurses to A, whose parent lookup
     * returns null, so B is shared.
     */
    private boolean isNodeShared(Node graphNode, Vector visited) {
        if (visited.contains(graphNode)) {
            return false;
        }

        visited.addElement(graphNode);

        boolean shared = false;
        Enumeration enumEdges = graphNode.incomingEdges();

        if (enumEdges != null) {
            while (enumEdges.hasMoreElements() && !shared) {
                Edge edge = (Edge) enumEdges.nextElement();
                Node parent = (Node) ((HashSet) getContainer()).get(edge.fromNode);

                shared = (parent == null) || isNodeShared(parent, visited);
            }
        }

        return shared;
    }

    /**
     * @see candle.fw.model.PBasedGraph#addEdge
     */
    public Object addEdge(Object fromNode, Object toNode, Object edge) {
        Object dummy = null;
        Function entryToken =
            unit.entry(entryOf.Public, "addEdge(Object,Object,Object)");

        addEdge(fromNode, toNode, edge, null, null, null);

        return entryToken.exitFunction(fromNode);
    }

    /**
     * @see candle.fw.model.PBasedGraph#addEdge
     */
    public Object addEdge(Object fromNode, Object toNode, Object edge,
                          BinaryPredicate pred, Integer langId, Object prop) {
        // Unlike setEdge, the endpoints need not exist yet: a missing fromNode is added as a root
        // and a missing toNode as a leaf. With a predicate the edge is inserted in sorted position
        // among the source's outgoing edges, otherwise appended; parallel edges between the same
        // pair are allowed. Returns fromNode.
        Object dummy = null;
        Function entryToken =
            unit.entry(entryOf.Public, "addEdge(Object,Object,Object,BinaryPredicate,Integer,Object)");

        SortFilter filter = null;

        if (fromNode == null || toNode == null) {
            throw new NullPointerException();
        }

        if (pred != null) {
            filter = new SortFilter(pred, langId, prop);
        }

        addGraphEdge(fromNode, toNode, edge, filter);

        return entryToken.exitFunction(fromNode);
    }

    /**
     * @see candle.fw.model.PBasedGraph#setEdge
     */
    public Object setEdge(Object fromNode, Object toNode, Object edge) {
        return setEdge(fromNode, toNode, edge, null, null, null);
    }

    /**
     * @see candle.fw.model.PBasedGraph#setEdge
     */
    public Object setEdge(Object fromNode, Object toNode, Object edge,
                          BinaryPredicate pred, Integer langId, Object prop) {
        SortFilter filter = null;

        // Stricter than addEdge: the edge object must be non-null and both endpoints must already
        // be in the graph, else NullPointerException or IllegalArgumentException.
        if (fromNode == null || toNode == null || edge == null) {
            throw new NullPointerException();
        }

        if (contains(fromNode) && contains(toNode)) {
            if (pred != null) {
                filter = new SortFilter(pred, langId, prop);
            }

            addGraphEdge(fromNode, toNode, edge, filter);
        } else {
            throw new IllegalArgumentException();
        }

        return fromNode;
    }

    /**
     * @see candle.fw.model.PBasedGraph#removeAllIncomingEdges
     */
    public void removeAllIncomingEdges(Object node) {
        // Detaches the node from every parent, including parents outside this graph, whose
        // outgoing lists are trimmed too; parents in this graph that become leaves join the leaf
        // set, which disallows duplicates, and the node joins the root list. An unknown node is
        // ignored.
        Node graphNode = (Node) ((HashSet) getContainer()).get(node);

        if (graphNode != null) {
            Enumeration ie = graphNode.incomingEdges();

            if (ie != null) {
                while (ie.hasMoreElements()) {
                    Edge edge = (Edge) ie.nextElement();

                    edge.fromNode.removeOutgoingEdge(edge);

                    if (((HashSet) getContainer()).get(edge.fromNode) != null &&
                        isLeafNode(edge.fromNode.node)) {
                        leafNodes.add(edge.fromNode);
                    }
                }
            }

            graphNode.removeAllIncomingEdges();

            // The root list is an Array, which accepts duplicates, hence the contains test before
            // adding.
            if (!rootNodes.contains(graphNode)) {
                rootNodes.add(graphNode);
            }
        }
    }

    /**
     * Won't implement
     */
    public Object removeEdge(Object fromNode, Object toNode, Object eEdge) {
        throw new MethodNotSupportedException();
    }

    /**
     * This method removes any edges from fromNode to toNode
     */
    public int removeAllEdges(Object fromNode, Object toNode) {
        // Both endpoints must be in the graph; returns how many edges connected them, 0 when none
        // did.
        if (fromNode == null || toNode == null) {
            throw new NullPointerException();
        }

        int index = 0;

        if (containsNode(fromNode) && containsNode(toNode)) {
            index = removeAllGraphEdges(fromNode, toNode);
        } else {
            throw new IllegalArgumentException();
        }

        return index;
    }

    /**
     * Won't implement
     */
    public int removeAllEdges(Object aNode) {
        throw new MethodNotSupportedException();
    }

    /**
     * Won't implement
     */
    public int removeAllEdges(Object aNode, int amount) {
        throw new MethodNotSupportedException();
    }

    /**
     * Won't implement
     */
    public Object getEdge(Object eEdge) {
        throw new MethodNotSupportedException();
    }

    /**
     * Won't implement
     */
    public boolean containsEdge(Object eEdge) {
        throw new MethodNotSupportedException();
    }

    /**
     * Won't implement
     */
    public Enumeration findEdge(Object arg1) {
        throw new MethodNotSupportedException();
    }

    /**
     * Won't implement
     */
    public Enumeration edges() {
        throw new MethodNotSupportedException();
    }

    /**
     * Won't implement
     */
    public int edgeCount() {
        throw new MethodNotSupportedException();
    }

    /**
     * Won't implement
     */
    public int edgeCount(Object aNode) {
        throw new MethodNotSupportedException();
    }

    /**
     * Won't implement
     */
    public int edgeCount(Object aNode, int directedGraph) {
        throw new MethodNotSupportedException();
    }

    /**
     * Won't implement
     */
    public Enumeration path(Object fromObj, Object toObj) {
        throw new MethodNotSupportedException();
    }

    /**
     * Won't implement
     */
    public boolean containsCycle(Object fromObj, Object toObj) {
        throw new MethodNotSupportedException();
    }

    /**
     * @see candle.fw.model.PBasedGraph#attachBranch
     */
    public Object attachBranch(Object parent, Object node,
                               PBasedGraph anotherParent) {
        // Makes node, taken from this graph or from anotherParent, a child of parent; with another
        // graph, node's reachable subtree is brought in by sharing its Node wrappers. Returns
        // parent.
        Object dummy = null;
        Function entryToken =
           unit.entry(entryOf.Public, "attachBranch(Object,Object,PBasedGraph)");

        PBasedGraph graph = null;

        if (parent == null || node == null) {
            throw new NullPointerException();
        }

        if (!contains(parent)) {
            throw new IllegalArgumentException("PBasedGraph.attachBranch: " +
                                               "specified " +
                                               "toNode not found in graph");
        }

        // A null anotherParent means node is looked up in this graph.
        graph = this;

        if (anotherParent != null) {
            graph = anotherParent;
        }

        if (!graph.contains(node)) {
            throw new IllegalArgumentException("PBasedGraph.attachBranch: " +
                                               "specified " +
                                               "fromNode not found in graph");
        }

        attachGraphBranch(parent, node, graph);

        return entryToken.exitFunction(parent);
    }

    /**
     * Add a PBasedGraph interface listener.
     *
     * @param pBasedGraphListener The listener instance.
     */
    public void addPBasedGraphListener(Listener pBasedGraphListener) {
        // The dispatcher is created on the first registration; the field is transient, so a
        // deserialized graph has no dispatcher until a listener is added again.
        if (listeners == null) {
            listeners = new PBasedGraphListenerDispatcher();
        }

        listeners.addListener(pBasedGraphListener);
    }

    /**
     * Add a PBasedGraph interface listener.
     *
     * @param pBasedGraphListener The listener instancce.
     * @param key The listener key.
     */
    public void addPBasedGraphListener(Listener pBasedGraphListener, Object key) {
        if (listeners == null) {
            listeners = new PBasedGraphListenerDispatcher();
        }

        listeners.addListener(pBasedGraphListener, key);
    }

    /**
     * Add a PBasedGraph interface listener.
     *
     * @param pBasedGraphListener The listener instance.
     * @param restrict The selection criteria.
     */
    public void addPBasedGraphListener(Listener pBasedGraphListener, UnaryPredicate restrict) {
        if (listeners == null) {
            listeners = new PBasedGraphListenerDispatcher();
        }

        listeners.addListener(pBasedGraphListener, restrict);
    }

    /**
     * Add a PBasedGraph interface listener.
     *
     * @param pBasedGraphListener The listener instancce.
     * @param key The listener key.
     * @param restrict The selection criteria.
     */
    public void addPBasedGraphListener(Listener pBasedGraphListener, Object key, UnaryPredicate restrict) {
        if (listeners == null) {
            listeners = new PBasedGraphListenerDispatcher();
        }

        listeners.addListener(pBasedGraphListener, key, restrict);
    }

    /**
     * Remove a PBasedGraph interface listener.
     *
     * @param pBasedGraphListener The listener instancce.
     */
    public void removePBasedGraphListener(Listener pBasedGraphListener) {
        if (listeners != null) {
            listeners.removeListener(pBasedGraphListener);
        }
    }

    /**
     * @see candle.fw.model.BaseNotifier#suspendListenerNotification
     */
    public void suspendListenerNotification() {
        // Without any registered listener there is nothing to suspend or resume.
        if (listeners != null) {
            listeners.suspend();
        }
    }

    /**
     * @see candle.fw.model.BaseNotifier#resumeListenerNotification
     */
    public void resumeListenerNotification() {
        if (listeners != null) {
            listeners.resume();
        }
    }

    /**
     * @see candle.fw.model.PBasedContainer#removeAllNodeListeners
     */
    public int removeAllNodeListeners() {
        Object dummy = null;

        Function entryToken = unit.entry(entryOf.Public, "removeAllNodeListeners()");

        return entryToken.exitFunction(removeNodeListeners(true, true));
    }

    /**
     * @see candle.fw.model.PBasedContainer#removeNodeListeners
     */
    public int removeNodeListeners(boolean node, boolean edge) {
        // Detaches the forwarding NodeListener from node objects, edge objects or both, and
        // returns how many detachments were made; edges are reached through each node's outgoing
        // list, where each Edge appears once. Returns 0 when no NodeListener was ever created.
        Object dummy = null;

        Function entryToken = unit.entry(entryOf.Public, "removeNodeListeners(boolean,boolean)");

        int index = 0;

        if ((node || edge) && nodeListener != null) {
             if (getContainer() != null && size() > 0) {
                 Enumeration enumeration = getContainer().elements();

                 if (enumeration != null) {
                     while (enumeration.hasMoreElements()) {
                          Node graphNode = (Node) enumeration.nextElement();

                          if (node == true && graphNode.node != null && graphNode.node instanceof PBasedModel) {
                              ((PBasedModel) graphNode.node).removePBasedListener(nodeListener);

                              index++;
                          }

                          if (edge == true) {
                              Enumeration outEdges = graphNode.outgoingEdges();

                              if (outEdges != null) {
                                  while (outEdges.hasMoreElements()) {
                                      Edge graphEdge = (Edge) outEdges.nextElement();
                                      if (graphEdge.edge != null && graphEdge.edge instanceof PBasedModel) {
                                          ((PBasedModel) graphEdge.edge).removePBasedListener(nodeListener);

                                          index++;
                                      }
                                  }
                              }
                          }
                      }
                 }
             }
        }

        return entryToken.exitFunction(index);
    }

    /**
     * @see candle.fw.model.PBasedModel#cloneShallow
     */
    public Object cloneShallow() throws CloneNotSupportedException {
        // Any exception while copying is swallowed, and the method then returns null instead of
        // throwing.
        PBasedGraph copy = null;

        try {
            copy = new PBasedGraph(this, false);
        } catch (Exception absorb) {
        }

        return (Object)copy;
    }

    /**
     * @see candle.fw.model.PBasedModel#cloneDeep
     */
    public Object cloneDeep() throws CloneNotSupportedException {
        PBasedGraph copy = null;

        try {
            copy = new PBasedGraph(this, true);
        } catch (Exception absorb) {
        }

        return (Object)copy;
    }

    /**
     * @see candle.fw.model.PBasedModel#copy
     */
    public void copy(PBasedGraph model, boolean cloneAction) {
        Object dummy = null;
        Function entryToken =
            unit.entry(entryOf.Restricted, "copy(PBasedGraph,boolean)");

        // After the null check the work is delegated entirely to the superclass copy.
        if (model == null) {
            throw new NullPointerException();
        }

        super.copy(model, cloneAction);

        entryToken.exit();
    }

    /**
     * @see candle.fw.model.PBasedModel#toString
     */
    public String toString() {
        StringBuffer str = new StringBuffer();
        str.append(super.toString());

        return str.toString();
    }

    /**
     * @see candle.fw.model.PBasedContainer#equals
     */
    public boolean equals(Object object) {
        return super.equals(object);
    }

    /**
     * @see candle.fw.model.PBasedContainer#clear
     */
    public void clear() {
        // Same effect as removeAllNodes, without the count.
        clearNodeCollections();
    }

    /**
     * @see candle.fw.model.PBasedGraph#elements
     */
    public Enumeration elements() {
        return start();
    }

    /**
     * @see candle.fw.model.PBasedGraph#start
     */
    public ForwardIterator start() {
        // Returns null rather than an empty iterator when no root is recorded; otherwise walks
        // depth-first from the first root only.
        if (rootNodes != null && rootNodes.size() > 0) {
            return new Iterator(this);
        }

        return null;
    }

    /**
     * Won't implement
     * @see candle.fw.model.PBasedGraph#finish
     */
    public ForwardIterator finish() {
        throw new MethodNotSupportedException();
    }

    /*
     * helper methods
     */
    private Object getGraphNode(Object node) {
        // Returns the stored wrapped object, which may be a different instance that merely equals
        // the argument; null for an empty or unallocated graph.
        Node graphNode = null;
        Object result = null;

        if (getContainer() != null && size() > 0) {
            if ((graphNode =
              (Node) ((HashSet) getContainer()).get(node)) != null) {
                result = graphNode.node;
            }
        }

        return result;
    }

    /*
     * Internal use only
     */
    public void addGraph(PBasedGraph graph) {
        // Adds the other graph's Node wrappers, shared rather than duplicated, in depth-first
        // order from its first root, so nodes unreachable from that root are skipped. Root and
        // leaf status are judged in this graph after each add; every later node was queued by a
        // parent already added, so normally only the start comes out a root.
        Object dummy = null;
        Function entryToken =
            unit.entry(entryOf.Private, "addGraph(PBasedGraph)");

        // A null argument fails this instanceof test and is reported as IllegalArgumentException,
        // not NullPointerException.
        if (graph instanceof PBasedGraph == false) {
            throw new IllegalArgumentException("addGraph must supply a PBasedGraph argument");
        }

        allocateNodeCollections();

        Enumeration enumeration = graph.elements();

        if (enumeration != null) {
          while (enumeration.hasMoreElements()) {
              // get(0) advances nothing and returns the Node wrapper rather than the wrapped
              // object.
              Node node = (Node) ((PBasedGraph.Iterator) enumeration).get(0);

              getContainer().add(node);

              if (entryToken.isTracing(classOf.Detail)) {
                  Object id = null;

                  if (node.node instanceof PBased) {
                      id = ((PBased) node.node).getProperty("-1020");
                  } else {
                      id = node.node;
                  }

                  entryToken.print("Graph node added to container: " + id);
              }

              // Both tests need the node to be in this graph's set already, which the add just
              // above ensures.
              if (isRootNode(node.node)) {
                  rootNodes.add(node);

                  if (entryToken.isTracing(classOf.Detail)) {
                      entryToken.print("...it is a RootNode");
                  }
              }

              if (isLeafNode(node.node)) {
                  leafNodes.add(node);

                  if (entryToken.isTracing(classOf.Detail)) {
                      entryToken.print("...it is a LeafNode");
                  }
              }

              notifyForNodeAdd(node.node);

              ((PBasedGraph.Iterator) enumeration).advance();
          }
        } else {
            if (entryToken.isTracing(classOf.Error)) {
                entryToken.print("ERROR: PBased graph has no nodes");
            }
        }

        entryToken.exit();
    }

    /*
     * Internal use only
     */
    private void addGraphNode(Object node) {
        Object dummy = null;
        Function entryToken =
            unit.entry(entryOf.Private, "addGraphNode(Object)");

        allocateNodeCollections();

        // Duplicates are judged by the graph comparator through the node set lookup.
        if (contains(node)) {
            throw new IllegalArgumentException("Duplicate node object");
        }

        Node graphNode = new Node(node, this);

        if (entryToken.isTracing(classOf.Detail)) {
            if (graphNode.node instanceof PBased) {
                entryToken.print("Adding graphNode: " + ((PBased) graphNode.node).getProperty("-1020"));
            } else {
                entryToken.print("Adding graphNode: " + graphNode.node);
            }
        }

        // A new unconnected node goes into all three collections: node set, root list and leaf
        // set.
        getContainer().add(graphNode);
        rootNodes.add(graphNode);
        leafNodes.add(graphNode);

        notifyForNodeAdd(graphNode.node);

        entryToken.exit();
    }

    /*
     * Internal use only
     */
    private Object removeGraphNode(Object node, boolean inEdges, boolean outEdges) {
        // Order of steps: read root and leaf status while the node is still in the set, since both
        // tests throw otherwise; remove it and notify; drop it from the root list; optionally
        // detach incoming edges from in-graph parents; drop it from the leaf set; optionally
        // detach outgoing edges to in-graph children. Returns the stored object, or null when not
        // found.
        Object dummy = null;
        Function entryToken =
            unit.entry(entryOf.Private, "removeGraphNode(Object,boolean,boolean)");
        Object result = null;

        if (entryToken.isTracing(classOf.Detail)) {
            Object nodeId = null;

            if (node instanceof PBased) {
                nodeId = ((PBased) node).getProperty("-1020");
            } else {
                nodeId = node;
            }

            entryToken.print("Remove graph node: " + nodeId);
        }

        if (getContainer() != null && size() > 0) {
            Node graphNode = (Node) ((HashSet) getContainer()).get(node);

            if (graphNode != null) {
                boolean isRoot = false;
                boolean isLeaf = false;

                isRoot = isRootNode(graphNode.node);

                isLeaf = isLeafNode(graphNode.node);

                Vector vector = new Vector();

                ((HashSet) getContainer()).remove(graphNode, 1);

                // Listeners hear of the node removal before any edge detachment; each later edge
                // removal notifies separately through the Nodes.
                notifyForNodeRemove(graphNode.node);

                if (isRoot) {
                    rootNodes.remove(graphNode, 1);

                    if (entryToken.isTracing(classOf.Detail)) {
                        if (graphNode.node instanceof PBased) {
                            entryToken.print("Removed node was a RootNode, node: "
                                + ((PBased) graphNode.node).getProperty("-1020"));
                        } else {
                            entryToken.print("Removed node was a RootNode, node: "
                                + graphNode.node);
                        }
                    }
                }

                if (inEdges) {
                    Enumeration innerEnum = graphNode.incomingEdges();

                    if (innerEnum != null) {
                        while (innerEnum.hasMoreElements()) {
                            Edge edge = (Edge) innerEnum.nextElement();

                            // Edges from parents outside this graph stay in both lists, so the
                            // other graph still sees its child.
                            if (((HashSet) getContainer()).get(edge.fromNode) != null) {
                                edge.fromNode.removeOutgoingEdge(edge);

                                // The leaf test is strict, so a parent becomes a leaf only when
                                // this was its last outgoing edge of any kind.
                                if (isLeafNode(edge.fromNode.node)) {
                                    leafNodes.add(edge.fromNode);

                                    if (entryToken.isTracing(classOf.Detail)) {
                                        if (edge.fromNode.node instanceof PBased) {
                                            entryToken.print("FromNode now a LeafNode, fromNode: "
                                                + ((PBased) edge.fromNode.node).getProperty("-1020"));
                                        } else {
                                            entryToken.print("FromNode now a LeafNode, fromNode: "
                                                + edge.fromNode.node);
                                        }

                                    }
                                }

                                vector.addElement(edge);
                            }
                        }

                        // The node's own incoming list is trimmed only after the scan, so the
                        // enumeration above runs over an unchanged list.
                        if (vector.size() > 0) {
                            Enumeration enumeration = vector.elements();

                            while (enumeration.hasMoreElements()) {
                                Edge edge = (Edge) enumeration.nextElement();

                                graphNode.removeIncomingEdge(edge);
                            }
                        }
                    }
                }

                if (isLeaf) {
                    // When the direct removal finds no entry, a leaf with the same "-1020" and
                    // "-1021" properties is searched through findFirstLeafNode, and if one exists
                    // the removal of this wrapper is tried again.
                    if (leafNodes.remove(graphNode, 1) == 0) {
                        PropertySet error = new PropertySet();

                        error.putProperty("-1020", ((PBased) graphNode.node).getProperty("-1020", ""));
                        error.putProperty("-1021", ((PBased) graphNode.node).getProperty("-1021", ""));

                        PBased errorObject = findFirstLeafNode(error);

                        if (errorObject != null) {
                            leafNodes.remove(graphNode, 1);
                        }
                    }

                    if (entryToken.isTracing(classOf.Detail)) {
                        if (graphNode.node instanceof PBased) {
                            entryToken.print("Removed node was a Leaf Node, node: "
                                + ((PBased) graphNode.node).getProperty("-1020"));
                        } else {
                            entryToken.print("Removed node was a Leaf Node, node: "
                                + graphNode.node);
                        }
                    }
                }

                if (outEdges) {
                    Enumeration innerEnum = graphNode.outgoingEdges();

                    if (innerEnum != null) {
                        vector.clear();

                        while (innerEnum.hasMoreElements()) {
                            Edge edge = (Edge) innerEnum.nextElement();

                            // Only children still in this graph are detached; a child left without
                            // in-graph parents is appended to the root list.
                            if (((HashSet) getContainer()).get(edge.toNode) != null) {
                                vector.addElement(edge);

                                edge.toNode.removeIncomingEdge(edge);

                                if (isRootNode(edge.toNode.node)) {
                                    rootNodes.add(edge.toNode);

                                    if (entryToken.isTracing(classOf.Detail)) {
                                        if (edge.toNode.node instanceof PBased) {
                                            entryToken.print("ToNode now a RootNode, toNode: "
                                                + ((PBased) edge.toNode.node).getProperty("-1020"));
                                        } else {
                                            entryToken.print("ToNode now a RootNode, toNode: "
                                                + edge.toNode.node);
                                        }
                                    }
                                }
                            }
                        }

                        if (vector.size() > 0) {
                            Enumeration enumeration = vector.elements();

                            while (enumeration.hasMoreElements()) {
                                Edge edge = (Edge) enumeration.nextElement();

                                graphNode.removeOutgoingEdge(edge);
                            }
                        }
                    }
                }

                result = graphNode.node;
            } else {
                if (entryToken.isTracing(classOf.Detail)) {
                    Object nodeId = null;

                    if (node instanceof PBased) {
                        nodeId = ((PBased) node).getProperty("-1020");
                    } else {
                        nodeId = node;
                    }

                    entryToken.print("Graph node: " + nodeId + ", not found");
                }
            }
        }

        return entryToken.exitFunction(result);
    }

    /*
     * Internal use only
     */
    private void notifyForNodeAdd(Object node) {
        // Nodes that are PBasedModels get the shared NodeListener, created on first need, so their
        // property events reach graph listeners; the event state carries the node under key
        // "-15000", and no event is built when nobody listens.
        if (node instanceof PBasedModel) {
            if (nodeListener == null) {
                nodeListener = new NodeListener();
            }

            ((PBasedModel) node).addPBasedListener(nodeListener);
        }

        if (listeners != null && listeners.listenerCount() > 0) {
            PropertySet state = new PropertySet(1);
            state.putProperty("-15000", node);

            PBasedEvent event = new PBasedEvent(this, state);

            listeners.nodeAdded(event);
        }
    }

    /*
     * Internal use only
     */
    private void notifyForEdgeAdd(Object edge) {
        // Same as notifyForNodeAdd for edge objects; Node calls it through Node.graph whenever an
        // edge joins one of its lists.
        if (edge instanceof PBasedModel) {
            if (nodeListener == null) {
                nodeListener = new NodeListener();
            }

            ((PBasedModel) edge).addPBasedListener(nodeListener);
        }

        if (listeners != null && listeners.listenerCount() > 0) {
            PropertySet state = new PropertySet(1);
            state.putProperty("-15000", edge);

            PBasedEvent event = new PBasedEvent(this, state);

            listeners.edgeAdded(event);
        }
    }

    /*
     * Internal use only
     */
    private void notifyForNodeRemove(Object node) {
        // Detaches the NodeListener only if one was ever created, then reports the removal under
        // key "-15000".
        if (node instanceof PBasedModel) {
            if (nodeListener != null) {
                ((PBasedModel) node).removePBasedListener(nodeListener);
            }
        }

        if (listeners != null && listeners.listenerCount() > 0) {
            PropertySet state = new PropertySet(1);
            state.putProperty("-15000", node);

            PBasedEvent event = new PBasedEvent(this, state);

            listeners.nodeRemoved(event);
        }
    }

    /*
     * Internal use only
     */
    private void notifyForEdgeRemove(Object edge) {
        if (edge instanceof PBasedModel) {
            if (nodeListener != null) {
                ((PBasedModel) edge).removePBasedListener(nodeListener);
            }
        }

        if (listeners != null && listeners.listenerCount() > 0) {
            PropertySet state = new PropertySet(1);
            state.putProperty("-15000", edge);

            PBasedEvent event = new PBasedEvent(this, state);

            listeners.edgeRemoved(event);
        }
    }

    /*
     * Internal use only
     */
    private void notifyForNodeReplace(Object oldNode, Object newNode) {
        // Moves the NodeListener from the old object to the new one; the event state has two
        // entries, the old object under "-15010" and the new one under "-15000".
        if (oldNode instanceof PBasedModel) {
            if (nodeListener != null) {
                ((PBasedModel) oldNode).removePBasedListener(nodeListener);
            }
        }

        if (newNode instanceof PBasedModel) {
            if (nodeListener == null) {
                nodeListener = new NodeListener();
            }

            ((PBasedModel) newNode).addPBasedListener(nodeListener);
        }

        if (listeners != null && listeners.listenerCount() > 0) {
            PropertySet state = new PropertySet(2);
            state.putProperty("-15010", oldNode);
            state.putProperty("-15000", newNode);

            PBasedEvent event = new PBasedEvent(this, state);

            listeners.nodeReplaced(event);
        }
    }

    /*
     * Internal use only
     */
    private void notifyForPropertyAdded(PBasedEvent event) {
        // Forwarded only when at least one listener is registered; the same holds for the removed
        // and changed variants below.
        if (listeners != null && listeners.listenerCount() > 0) {
            listeners.propertyAdded(event);
        }
    }

    /*
     * Internal use only
     */
    private void notifyForPropertyRemoved(PBasedEvent event) {
        if (listeners != null && listeners.listenerCount() > 0) {
            listeners.propertyRemoved(event);
        }
    }

    /*
     * Internal use only
     */
    private void notifyForPropertyChanged(PBasedEvent event) {
        if (listeners != null && listeners.listenerCount() > 0) {
            listeners.propertyChanged(event);
        }
    }

    /*
     * Internal use only
     */
    private void dumpLeafNodes() {
        // Trace dump of the leaf set; every wrapped object is cast to PBased. An Array sort
        // property prints as a bracketed list: for ["x","y"] the buffer grows "[", "[x,", "[x,y,"
        // and ends as "[x,y]".
        Object dummy = null;
        Function entryToken = unit.entry(entryOf.NoTrace, "dumpLeafNodes");

        Enumeration enumeration = leafNodes.elements();

        entryToken.print("------------------- Leaf Node Collection dump ---------------------");

        if (enumeration != null) {
           while (enumeration.hasMoreElements()) {
               Node graphNode = (Node) enumeration.nextElement();

               PBased node = (PBased) graphNode.node;

               String id = (String) node.getProperty("-1020", "-no id-");
               String name = (String) node.getProperty("-1022", "-no name-");

               Object sortInternal = null;

               if (node.getProperty("-1602") != null) {
                   sortInternal = "-1602";
               } else {
                   sortInternal = node.getProperty("-1600", "-no sort-");
               }

               String sortName = null;

               if (sortInternal instanceof Array) {
                   Enumeration sortEnum = ((Array)sortInternal).elements();

                   StringBuffer sortNameBuffer = new StringBuffer("[");

                   while (sortEnum.hasMoreElements()) {
                       sortNameBuffer.append((String) sortEnum.nextElement()).append(",");
                   }

                   // Cuts the trailing comma; for an empty Array this cuts the "[" itself, leaving
                   // just "]".
                   sortNameBuffer.setLength(sortNameBuffer.length()-1);
                   sortNameBuffer.append("]");

                   sortName = sortNameBuffer.toString();
               } else {
                   sortName = (String) sortInternal;
               }
       
               if (sortInternal.equals("-1602")) {
                   entryToken.print("---- ID(" + id + ")" + ", NAME(" + name + ")" +
                                    ", SORT_NAME(" + sortName + ")");
               } else {
                   entryToken.print("---- ID(" + id + ")" + ", NAME(" + name + ")" +
                                    ", SORT_INTERNAL(" + node.getProperty("-1602") + ")");
               }
           }
       }

       entryToken.print("------------------- End of Leaf Collection dump ------------------------");
       entryToken.exit();
    }

    /*
     * Internal use only
     */
    private void dumpRootNodes() {
       // Same layout as dumpLeafNodes, over the root list.
       Object dummy = null;
       Function entryToken = unit.entry(entryOf.NoTrace, "dumpRootNodes");

       Enumeration enumeration = rootNodes.elements();

       entryToken.print("------------------- Root Node Collection dump ---------------------");

       if (enumeration != null) {
           while (enumeration.hasMoreElements()) {
               Node graphNode = (Node) enumeration.nextElement();

               PBased node = (PBased) graphNode.node;

               String id = (String) node.getProperty("-1020", "-no id-");
               String name = (String) node.getProperty("-1022", "-no name-");

               Object sortInternal = null;

               if (node.getProperty("-1602") != null) {
                   sortInternal = "-1602";
               } else {
                   sortInternal = node.getProperty("-1600", "-no sort-");
               }

               String sortName = null;

               if (sortInternal instanceof Array) {
                   Enumeration sortEnum = ((Array)sortInternal).elements();

                   StringBuffer sortNameBuffer = new StringBuffer("[");

                   while (sortEnum.hasMoreElements()) {
                       sortNameBuffer.append((String) sortEnum.nextElement()).append(",");
                   }

                   sortNameBuffer.setLength(sortNameBuffer.length()-1);
                   sortNameBuffer.append("]");

                   sortName = sortNameBuffer.toString();
               } else {
                   sortName = (String) sortInternal;
               }

               if (sortInternal.equals("-1602")) {
                   entryToken.print("---- ID(" + id + ")" + ", NAME(" + name + ")" +
                                    ", SORT_NAME(" + sortName + ")");
               } else {
                   entryToken.print("---- ID(" + id + ")" + ", NAME(" + name + ")" +
                                    ", SORT_INTERNAL(" + node.getProperty("-1602") + ")");
               }
           }
       }

       entryToken.print("------------------- End of Root Collection dump ------------------------");
       entryToken.exit();
    }

    /**
     * Same layout again, over the whole node set.
     */
    private void dumpNodes() {
       Object dummy = null;
       Function entryToken = unit.entry(entryOf.NoTrace, "dumpNodes");

       Enumeration enumeration = getContainer().elements();

       entryToken.print("------------------- Node Collection dump ---------------------");

       if (enumeration != null) {
           while (enumeration.hasMoreElements()) {
               Node graphNode = (Node) enumeration.nextElement();

               PBased node = (PBased) graphNode.node;

               String id = (String) node.getProperty("-1020", "-no id-");
               String name = (String) node.getProperty("-1022", "-no name-");

               Object sortInternal = null;

               if (node.getProperty("-1602") != null) {
                   sortInternal = "-1602";
               } else {
                   sortInternal = node.getProperty("-1600", "-no sort-");
               }

               String sortName = null;

               if (sortInternal instanceof Array) {
                   Enumeration sortEnum = ((Array)sortInternal).elements();

                   StringBuffer sortNameBuffer = new StringBuffer("[");

                   while (sortEnum.hasMoreElements()) {
                       sortNameBuffer.append((String) sortEnum.nextElement()).append(",");
                   }

                   sortNameBuffer.setLength(sortNameBuffer.length()-1);
                   sortNameBuffer.append("]");

                   sortName = sortNameBuffer.toString();
               } else {
                   sortName = (String) sortInternal;
               }
       
               if (sortInternal.equals("-1602")) {
                   entryToken.print("---- ID(" + id + ")" + ", NAME(" + name + ")" +
                                    ", SORT_NAME(" + sortName + ")");
               } else {
                   entryToken.print("---- ID(" + id + ")" + ", NAME(" + name + ")" +
                                    ", SORT_INTERNAL(" + node.getProperty("-1602") + ")");
               }

           }
       }

       entryToken.print("------------------- End of Collection dump ------------------------");
       entryToken.exit();
    }

    /**
     * Creates missing endpoints, a new source as root and a new target as leaf, links one Edge
     * into both endpoint lists, then clears the source's leaf status and the target's root status.
     * A self-loop on a new node creates it once as a root and then leaves it neither root nor
     * leaf.
     */
    private void addGraphEdge(Object fromNode, Object toNode, Object edge,
                              SortFilter filter) {
        Object dummy = null;
        Function entryToken =
            unit.entry(entryOf.Private, "addGraphEdge(Object,Object,Object,PBasedGraph.SortFilter)");

        if (edge == null) {
            // Null edges get the next counter value; with defaultEdgeId at 41 the edge becomes
            // Integer 42.
            edge = new Integer(++defaultEdgeId);
        }

        allocateNodeCollections();

        Node fromGraphNode = null;
        Node toGraphNode = null;

        if ((fromGraphNode =
               (Node) ((HashSet) getContainer()).get(fromNode)) == null) {
            fromGraphNode = new Node(fromNode, this);

            getContainer().add(fromGraphNode);

            rootNodes.add(fromGraphNode);

            notifyForNodeAdd(fromGraphNode.node);
        }

        if ((toGraphNode =
              (Node) ((HashSet) getContainer()).get(toNode)) == null) {
            toGraphNode = new Node(toNode, this);

            getContainer().add(toGraphNode);

            leafNodes.add(toGraphNode);

            notifyForNodeAdd(toGraphNode.node);
        }

        Edge graphEdge = new Edge(fromGraphNode, toGraphNode, edge);

        // The source is indexed and, with a filter, placed in sorted position; the target side
        // simply appends.
        fromGraphNode.addOutgoingEdge(graphEdge, filter);
        toGraphNode.addIncomingEdge(graphEdge);

        leafNodes.remove(fromGraphNode, 1);
        rootNodes.remove(toGraphNode, 1);

        entryToken.exit();
    }

    /**
     * For a different graph, walks depth-first from childNode there and adds each Node wrapper not
     * already here, taking root and leaf status from the source graph and notifying listeners. An
     * edge with a generated id is then added from parent to child unless one already links the two
     * wrappers, so repeated attaches do not stack edges.
     */
    private void attachGraphBranch(Object parentNode, Object childNode,
                                   PBasedGraph anotherGraph) {
        Object dummy = null;
        Function entryToken =
            unit.entry(entryOf.Private, "attachGraphBranch(Object,Object,PBasedGraph)");

        allocateNodeCollections();

        if (anotherGraph != this) {
            Iterator iter = new Iterator(anotherGraph, childNode, 1, false);

            while (iter.hasMoreElements()) {
                Node graphNode = (Node) iter.get(0);

                // The lookup uses the wrapper itself as key; Node equality lets an equal wrapper
                // already in this graph be found, and in that case the local one is kept.
                if (((HashSet) getContainer()).get(graphNode) == null) {
                    getContainer().add(graphNode);

                    if (anotherGraph.isRootNode(graphNode.node)) {
                        rootNodes.add(graphNode);
                    }

                    if (anotherGraph.isLeafNode(graphNode.node)) {
                        leafNodes.add(graphNode);
                    }

                    notifyForNodeAdd(graphNode.node);
                }

                iter.advance();
            }
        }

        Node parent = (Node) ((HashSet) getContainer()).get(parentNode);
        Node child = (Node) ((HashSet) anotherGraph.getContainer()).get(childNode);

        boolean found = false;

        // Existing edges are matched by target wrapper identity, not by edge object.
        Enumeration edges = parent.outgoingEdges();

        if (edges != null) {
            while (edges.hasMoreElements()) {
                Edge edge = (Edge) edges.nextElement();

                if (edge.toNode == child) {
                    found = true;

                    break;
                }
            }
        }

        if (found == false) {
            // addEdge looks both objects up in this graph, so the child added above is reused and
            // loses its root status here.
            addEdge(parentNode, childNode, null);
        }

        entryToken.exit();
    }

    /**
     * Internal use only
     */
    public Enumeration getEdges(Object fromNode, Object toNode) {
        // Returns a snapshot of edge objects: outgoing when only fromNode is given, incoming when
        // only toNode is given, and those between the pair, found through the target-ID index,
        // when both are. Null when both are null or a given node is unknown.
        Object dummy = null;
        Function entryToken =
            unit.entry(entryOf.Private, "getEdges(Object,Object)");

        Enumeration enumeration = null;
        Enumeration result = null;

        boolean toNodeIsNull = (toNode != null) ? false : true;
        boolean fromNodeIsNull = (fromNode != null) ? false : true;

        // Exactly one of the three branches below can match a non-null combination; two nulls fall
        // through all of them.
        if (fromNodeIsNull == false && toNodeIsNull == true) {
            Node fromGraphNode = null;

            if ((fromGraphNode =
              (Node) ((HashSet) getContainer()).get(fromNode)) != null) {
                enumeration = fromGraphNode.outgoingEdges();
            }
        } else {
            if (toNodeIsNull == false && fromNodeIsNull == true) {
                Node toGraphNode = null;

                if ((toGraphNode =
                  (Node) ((HashSet) getContainer()).get(toNode)) != null) {
                    enumeration = toGraphNode.incomingEdges();
                }
            } else {
                if (toNodeIsNull == false && fromNodeIsNull == false) {
                    Node fromGraphNode = null;
                    Node toGraphNode = null;

                    fromGraphNode =
                      (Node) ((HashSet) getContainer()).get(fromNode);

                    toGraphNode =
                      (Node) ((HashSet) getContainer()).get(toNode);

                    if (fromGraphNode != null && toGraphNode != null) {
                        enumeration = fromGraphNode.outgoingEdges(toGraphNode);
                    }
                }
            }
        }

        if (enumeration != null) {
            Array edges = new Array();

            while (enumeration.hasMoreElements()) {
                Edge graphEdge = (Edge) enumeration.nextElement();

                if (graphEdge.edge != null) {
                    edges.add(graphEdge.edge);
                }
            }

            result = edges.elements();
        }

        return (Enumeration) entryToken.exitFunction(result);
    }

    /**
     * Collects every edge whose target is exactly the toNode wrapper, then unlinks each from both
     * ends, so the scanned list is not changed during the scan. Afterwards the source may become a
     * leaf and the target a root. Returns the number unlinked, for example 2 for two parallel
     * edges.
     */
    private int removeAllGraphEdges(Object fromNode, Object toNode) {
        int found = 0;

        if (getContainer() != null && size() > 0) {
            Node fromGraphNode = null;
            Node toGraphNode = null;

            if ((fromGraphNode = (Node) ((HashSet) getContainer()).get(fromNode)) != null) {
                if ((toGraphNode = (Node) ((HashSet) getContainer()).get(toNode)) != null) {
                    if (fromGraphNode.outgoingEdges != null) {
                        Vector vector = new Vector();
                        Enumeration enumeration = fromGraphNode.outgoingEdges();

                        if (enumeration != null) {
                            while (enumeration.hasMoreElements()) {
                                Edge edge = (Edge) enumeration.nextElement();

                                // Reference comparison against the graph's own wrapper for toNode.
                                if (edge.toNode == toGraphNode) {
                                    vector.addElement(edge);
                                }
                            }
                        }

                        if ((found = vector.size()) > 0) {
                            enumeration = vector.elements();

                            while (enumeration.hasMoreElements()) {
                                Edge edge = (Edge) enumeration.nextElement();

                                edge.toNode.removeIncomingEdge(edge);
                                edge.fromNode.removeOutgoingEdge(edge);
                            }

                            if (isLeafNode(fromGraphNode.node)) {
                                leafNodes.add(fromGraphNode);
                            }

                            if (isRootNode(toGraphNode.node)) {
                                rootNodes.add(toGraphNode);
                            }
                        }
                    }
                }
            }
        }

        return found;
    }

    //convenience method
    private void allocateNodeCollections() {
        // Runs its body once, on the first add: installs IdenticalTo unless setComparator ran
        // first, then builds the node set and the leaf set, both hashed with that comparator with
        // duplicates off, initial capacity 257 and load ratio 0.75, plus an unhashed Array for
        // roots. Later calls do nothing while the node set exists.
        if (getContainer() == null) {
            if (comparator == null) {
                comparator = new IdenticalTo();
            }

            setContainer(new HashSet(comparator, false, 257, (float) 0.75));
            rootNodes = new Array();
            leafNodes = new HashSet(comparator, false, 257, (float) 0.75);
        }
    }

    //convenience method
    private void clearNodeCollections() {
        // The root and leaf counts return 0 for collections never allocated, which keeps the
        // clears below from touching null fields.
        super.clear();

        if (rootNodeCount() > 0) {
            rootNodes.clear();
        }

        if (leafNodeCount() > 0) {
            leafNodes.clear();
        }
    }

    /**
     * Internal use only
     */
    public void dumpModel(String msg) {
        // Prints the graph as an indented tree from each recorded root through the trace token.
        Object dummy = null;
        Function entryToken =
            unit.entry(entryOf.NoTrace, "dumpModel(String)");

        entryToken.print("====== Graph Dump: " + msg + " ================================================");
        dumpGraph(null, 1);
        entryToken.print("================================== End of Graph Dump ==================================");

        entryToken.exit();
    }

    /**
     * Recursive: each node prints at its depth, padded with ".." per level beyond 1, followed by
     * its children one level deeper; a node reachable from two roots or two parents prints under
     * each.
     */
    private void dumpGraph(Enumeration enumeration, int depth) {
        Object dummy = null;
        Function entryToken =
            unit.entry(entryOf.NoTrace, "dumpGraph(Enumeration, int)");

        Enumeration nodes = null;

        if (enumeration != null) {
            nodes = enumeration;
        } else {
            nodes = rootNodes();
        }

        if (nodes != null) {
            while (nodes.hasMoreElements()) {
                Object obj = nodes.nextElement();

                String padding = "";

                // Example: depth 3 adds two ".." pairs, giving "....".
                for (int i = 1; i < depth; i++) {
                    padding += "..";
                }

                if (obj instanceof PBased) {
                    // childNodeCount here is strict, so it counts edges to nodes outside this
                    // graph as well; CHILD_COUNT is the "-1048" property as stored.
                    int nodeCount = childNodeCount(obj);
                    PBased pBased = (PBased) obj;
                    Integer childCount = (Integer) pBased.getProperty("-1048");

                    Object id = pBased.getProperty("-1020", "-no id-");
                    Object type = pBased.getProperty("-1021", "-no type-");
                    Object name = pBased.getProperty("-1022", "-no name-");

                    Object sortInternal = null;

                    if (pBased.getProperty("-1602") != null) {
                        sortInternal = "-1602";
                    } else {
                        sortInternal = pBased.getProperty("-1600", "-no sort-");
                    }

                    String sortName = null;

                    if (sortInternal instanceof Array) {
                        Enumeration sortEnum = ((Array)sortInternal).elements();

                        StringBuffer sortNameBuffer = new StringBuffer("[");

                        while (sortEnum.hasMoreElements()) {
                            sortNameBuffer.append((String) sortEnum.nextElement()).append(",");
                        }

                        sortNameBuffer.setLength(sortNameBuffer.length()-1);
                        sortNameBuffer.append("]");

                        sortName = sortNameBuffer.toString();
                    } else {
                        sortName = (String) sortInternal;
                    }
       
                    if (sortInternal.equals("-1602")) {
                        entryToken.print(padding + "ID(" + id + ")" + ", TYPE(" + type + ")" +
                                         ", nodeCount(children: " + nodeCount + ", CHILD_COUNT: " +
                                         childCount + ")" + ", NAME(" + name + ")" +
                                         ", SortInternal(" + pBased.getProperty("-1602") + ")");
                    } else {
                        entryToken.print(padding + "ID(" + id + ")" + ", TYPE(" + type + ")" +
                                         ", nodeCount(children: " + nodeCount  +", CHILD_COUNT: " +
                                         childCount + ")" + ", NAME(" + name + ")" +
                                         ", SortName(" + sortName + ")");
                    }
                }

                Enumeration childs = childNodes(obj);

                if (childs != null) {
                    dumpGraph(childs, depth + 1);
                }
            }
        }

        entryToken.exit();
    }

    /**************************************************/
    /* Method to export the state of the persisted    */
    /* elements into an instance of PBased            */
    /**************************************************/
    /**
     * @see candle.fw.model.StateAsPBasedHandler#exportPersistedStateAsPBased
     */
    public MutablePBased exportPersistedStateAsPBased() {
        // Builds a PropertySet holding a copy of the graph's own properties, the node objects
        // under "NODES_ARRAY" in the order getNodes walks them, and, only when edges exist, one
        // PropertySet per edge under "EDGES_ARRAY" giving its from and to positions in that list.
        // Edges are emitted grouped by node pair, so the original outgoing order is not kept.
        PropertySet interim = new PropertySet();
        PropertySet graphProperties = (PropertySet) getProperties();
        interim.setProperties(new PropertySet(graphProperties, false));

        Enumeration nodes = getNodes();
        if (nodes != null) {
            ArrayList nodesList = new ArrayList();
            ArrayList edgesList = new ArrayList();

            while (nodes.hasMoreElements()) {
               Object element = nodes.nextElement();

               nodesList.add(element);
            }

            // Every ordered pair, self-pairs included, is probed, so n nodes cost n*n getEdges
            // calls, and parallel edges give one entry each. Example: nodes [A, B] with one edge
            // A->B yield a single entry with fromNodeIndex 0 and toNodeIndex 1.
            int numNodes = nodesList.size();
            for (int i = 0; i < numNodes; i++) {
                Object currNode = nodesList.get(i);
                for (int j = 0; j < numNodes; j++) {
                    Object toNode = nodesList.get(j);
                    Enumeration edges = getEdges(currNode, toNode);

                    if (edges != null) {
                        while(edges.hasMoreElements()) {
                            Object edge = edges.nextElement();

                            // Only the node indices of each edge are stored.
                            PropertySet edgeState = new PropertySet();
                            edgeState.putProperty("fromNodeIndex", new Integer(i));
                            edgeState.putProperty("toNodeIndex", new Integer(j));
                            edgesList.add(edgeState);
                        }
                    }
                }
            }
            interim.putProperty("NODES_ARRAY", nodesList);

            // A graph without edges gets no "EDGES_ARRAY" entry at all, which
            // restoreStateFromPBased reads back as null.
            if (edgesList.size() > 0) {
                interim.putProperty("EDGES_ARRAY", edgesList);
            }
        }
        return interim;
    }

    /**************************************************/
    /* Restore state of this anchor object from an     */
    /* instance of PBased.                            */
    /**************************************************/
    /**
     * @see candle.fw.model.StateAsPBasedHandler#restoreStateFromPBased
     */
    public void restoreStateFromPBased(MutablePBased state) throws Exception {
        Object dummy1 = null;
        Object dummy2 = null;

        // Both lists are read before the state is installed as the graph's properties; note that
        // the caller's state object is modified by the removals that follow.
        ArrayList savedNodes = (ArrayList)(state.getProperty("NODES_ARRAY"));
        ArrayList savedEdges = (ArrayList)(state.getProperty("EDGES_ARRAY"));

        // Remove the temporary graph properties before restoring graph properties.
        state.removeProperty("NODES_ARRAY");
        state.removeProperty("EDGES_ARRAY");

        setProperties(state);

        // Nodes are added on top of whatever the graph already holds, and a node already present
        // makes addNode throw IllegalArgumentException. Each edge is rebuilt by index into the
        // saved node list.
        if (savedNodes != null) {
            int numNodes = savedNodes.size();
            int fromNodeIndex = 0;
            int toNodeIndex = 0;

            for (int i = 0; i < numNodes; i++) {
                Object savedNode = savedNodes.get(i);

                addNode(savedNode);
            }

            if (savedEdges != null) {
                int numEdges = savedEdges.size();
                for (int i = 0; i < numEdges; i++) {
                    PropertySet edgeState = (PropertySet)(savedEdges.get(i));
                    fromNodeIndex = ((Integer)(edgeState.getProperty("fromNodeIndex"))).intValue();
                    toNodeIndex = ((Integer)(edgeState.getProperty("toNodeIndex"))).intValue();

                    // The null edge object makes addGraphEdge generate a fresh Integer, so the
                    // original edge objects are not restored.
                    addEdge(savedNodes.get(fromNodeIndex), savedNodes.get(toNodeIndex), null);
                }
            }
        }
    }
}
