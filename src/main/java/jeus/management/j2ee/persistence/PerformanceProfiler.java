/*
 * Times every query the session runs through it and keeps running totals of query count and
 * elapsed nanoseconds. Totals are keyed both by query type plus reference class and by reference
 * class alone. The management bean reads these maps and sets the logging flag directly, and the
 * other profiler callbacks do nothing.
 */
package jeus.management.j2ee.persistence;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import oracle.toplink.essentials.internal.sessions.*;
import oracle.toplink.essentials.logging.SessionLog;
import oracle.toplink.essentials.queryframework.DatabaseQuery;
import oracle.toplink.essentials.sessions.*;

public class PerformanceProfiler implements SessionProfiler {
	/**
	 * With concurrent maps, merge updates each key atomically when queries run on several threads.
	 */
	final Map<String, long[]> byQuery = new ConcurrentHashMap<>(), byClass = new ConcurrentHashMap<>();
	boolean shouldLogProfile;

	public Object profileExecutionOfQuery(DatabaseQuery query, AbstractRecord row, AbstractSession executionSession) {
		long start = System.nanoTime();
		// A query that throws propagates before anything is recorded, so it is never counted.
		Object result = executionSession.internalExecuteQuery(query, row);
		// The same array goes into both maps, which works because add never changes its arguments.
		long[] time = {1, System.nanoTime() - start};
		String type = query.getClass().getSimpleName() + " " + query.getReferenceClassName();
		byQuery.merge(type, time, PerformanceProfiler::add);
		// String.valueOf turns a null class name into the text null, since ConcurrentHashMap
		// rejects null keys.
		byClass.merge(String.valueOf(query.getReferenceClassName()), time, PerformanceProfiler::add);
		if (shouldLogProfile) {
			executionSession.log(SessionLog.INFO, SessionLog.QUERY, "Profile: " + type + " " + time[1] + " ns", null, null, false);
		}
		return result;
	}

	static long[] add(long[] total, long[] time) { return new long[]{total[0] + time[0], total[1] + time[1]}; }
	public int getProfileWeight() { return NORMAL; }
	public void setProfileWeight(int weight) {}
	public void setSession(Session session) {}
	public void startOperationProfile(String operationName) {}
	public void endOperationProfile(String operationName) {}
	public void update(String operationName, Object value) {}
	public void occurred(String operationName) {}
	public void initialize() {}
}
