/*
 * Exposes one TopLink database session as a JMX management bean. It offers read-only views of the
 * session's login, log and connection pool settings, inspection, clearing and invalidation of its
 * per-class identity-map caches, and switching query profiling on and off. Almost every call reads
 * the live session; the exception is the log levels captured once at construction as the deployed
 * levels. Class names passed in are resolved through the session's own class loader. The print
 * operations write their output to the session log instead of returning it.
 */
package jeus.management.j2ee.persistence;

import java.util.*;
import java.util.regex.Pattern;

import javax.management.ObjectName;
import javax.management.openmbean.*;

import jeus.management.j2ee.J2EEManagedObject;

import oracle.toplink.essentials.descriptors.ClassDescriptor;
import oracle.toplink.essentials.internal.identitymaps.IdentityMap;
import oracle.toplink.essentials.internal.sessions.*;
import oracle.toplink.essentials.logging.*;
import oracle.toplink.essentials.sessions.DatabaseLogin;
import oracle.toplink.essentials.sessions.DefaultConnector;
import oracle.toplink.essentials.threetier.*;

public class EntityManager extends J2EEManagedObject implements EntityManagerMBean {
	private final DatabaseSessionImpl session;
	private final DatabaseLogin login;
	private final Map<String, String> deployedLevels;

	public EntityManager(DatabaseSessionImpl session) {
		// The session name is quoted with ObjectName.quote, so names containing commas, equals
		// signs or colons still give a valid object name; the test builds the same string to find
		// the bean.
		super("jeus:j2eeType=EntityManager,name=" + ObjectName.quote(session.getName()));
		this.session = session;
		login = session.getLogin();
		// Snapshot taken once here, while the current-level getters recompute, so the two differ
		// after setcurrentTopLinkLogLevel.
		deployedLevels = levels();
	}

	private Map<String, String> levels() {
		Map<String, String> levels = new HashMap<>();
		// The null key, which HashMap allows, holds the session-wide level; each logger category
		// gets its own entry, and an unlisted category looks up as null.
		levels.put(null, AbstractSessionLog.translateLoggingLevelToString(session.getLogLevel()));
		for (String category : SessionLog.loggerCategories) {
			levels.put(category, AbstractSessionLog.translateLoggingLevelToString(session.getLogLevel(category)));
		}
		return levels;
	}

	private Class<?> type(String name) throws ClassNotFoundException {
		// Loads without running static initializers, through the conversion manager's loader, so
		// application entity classes resolve by name; an unknown name raises
		// ClassNotFoundException to the caller.
		return Class.forName(name, false, session.getDatasourcePlatform().getConversionManager().getLoader());
	}

	private Map<String, ConnectionPool> pools() {
		Map<String, ConnectionPool> pools = new HashMap<>();
		// A session that is not a ServerSession gets an empty map, so pool lookups return null and
		// pool-wide operations do nothing.
		if (session instanceof ServerSession) {
			pools.putAll(((ServerSession) session).getConnectionPools());
			// Put after putAll, so the read pool holds the key read even when a configured pool
			// already has that name.
			pools.put("read", ((ServerSession) session).getReadConnectionPool());
		}
		return pools;
	}

	private PerformanceProfiler profiler() {
		// When another profiler or none is installed, a fresh instance stands in: reads see its
		// defaults and writes to it are dropped.
		return getusesTopLinkProfiling() ? (PerformanceProfiler) session.getProfiler() : new PerformanceProfiler();
	}

	private void print(String message) {
		// Output is logged at SEVERE under the cache category, so it passes any level that lets
		// severe messages through; the test checks for that SEVERE prefix.
		session.log(SessionLog.SEVERE, SessionLog.CACHE, message, null, null, false);
	}

	private IdentityMapAccessor maps() {
		return session.getIdentityMapAccessorInstance();
	}

	private Collection<ClassDescriptor> descriptors() {
		return session.getDescriptors().values();
	}

	public String getsessionName() { return session.getName(); }
	public String getsessionType() { return session.getClass().getSimpleName(); }
	public String getdatabasePlatform() { return session.getDatasourcePlatform().getClass().getName(); }
	public String getjdbcConnectionDetails() { return login.getConnector().getConnectionDetails(); }
	/**
	 * The driver class name is reported only for a DefaultConnector; any other connector gives
	 * null.
	 */
	public String getdriver() { return login.getConnector() instanceof DefaultConnector ? login.getDriverClassName() : null; }
	/**
	 * Null when no pool is named default, which includes every session that is not a
	 * ServerSession.
	 */
	public String getconnectionPoolType() { return Optional.ofNullable(pools().get("default")).map(pool -> pool.getClass().getSimpleName()).orElse(null); }
	public String getlogType() { return session.getSessionLog().getClass().getSimpleName(); }

	public String getlogFilename() {
		return session.getSessionLog() instanceof DefaultSessionLog ? ((DefaultSessionLog) session.getSessionLog()).getWriterFilename() : null;
	}

	public String getdeployedTopLinkLogLevel() { return deployedLevels.get(null); }
	public String getDeployedTopLinkLogLevel(String category) { return deployedLevels.get(category); }
	public String getcurrentTopLinkLogLevel() { return levels().get(null); }
	public String getcurrentTopLinkLogLevel(String category) { return levels().get(category); }
	/**
	 * Takes a level name and changes only the session-wide level, not the deployed snapshot.
	 */
	public void setcurrentTopLinkLogLevel(String level) { session.setLogLevel(AbstractSessionLog.translateStringToLoggingLevel(level)); }

	public Boolean getshouldBindAllParameters() { return login.shouldBindAllParameters(); }
	public Integer getstringBindingSize() { return login.getStringBindingSize(); }
	public Boolean getusesByteArrayBinding() { return login.shouldUseByteArrayBinding(); }
	public Boolean getusesNativeSQL() { return login.shouldUseNativeSQL(); }
	public Boolean getusesStreamsForBinding() { return login.shouldUseStreamsForBinding(); }
	public Boolean getusesStringBinding() { return login.shouldUseStringBinding(); }
	public Boolean getshouldCacheAllStatements() { return login.shouldCacheAllStatements(); }
	public Integer getstatementCacheSize() { return login.getStatementCacheSize(); }

	public void printAvailableConnectionPools() {
		pools().forEach((name, pool) -> print(name + ": min " + pool.getMinNumberOfConnections() + ", max " + pool.getMaxNumberOfConnections()));
	}

	public Integer getMaxSizeForPool(String name) { return Optional.ofNullable(pools().get(name)).map(ConnectionPool::getMaxNumberOfConnections).orElse(null); }
	public Integer getMinSizeForPool(String name) { return Optional.ofNullable(pools().get(name)).map(ConnectionPool::getMinNumberOfConnections).orElse(null); }
	/**
	 * Resets every pool, including the read pool.
	 */
	public void resetAllConnections() { pools().values().forEach(ConnectionPool::resetConnections); }

	public Integer getnumberOfPersistentClasses() { return descriptors().size(); }
	public void printClassesInSession() { descriptors().forEach(descriptor -> print(descriptor.getJavaClassName())); }
	public TabularData getclassSummaryDetails() { return getClassSummaryDetailsUsingFilter(null); }

	public TabularData getClassSummaryDetailsUsingFilter(String filter) {
		// These names serve as both item names and descriptions; Class is the table index, so each
		// row needs a distinct class name.
		String[] names = {"Class", "Cache", "Configured", "Current"};
		try {
			CompositeType row = new CompositeType("Class", "Class", names, names,
					new OpenType<?>[]{SimpleType.STRING, SimpleType.STRING, SimpleType.INTEGER, SimpleType.INTEGER});
			TabularData table = new TabularDataSupport(new TabularType("Classes", "Classes", row, new String[]{"Class"}));
			// A null filter becomes the empty pattern, which find matches in every name. Matching
			// is partial, so the filter Item selects jeus.toplink.Item. An invalid expression
			// throws PatternSyntaxException from this method.
			Pattern pattern = Pattern.compile(filter == null ? "" : filter);
			for (ClassDescriptor descriptor : descriptors()) {
				if (pattern.matcher(descriptor.getJavaClassName()).find()) {
					IdentityMap map = maps().getIdentityMap(descriptor);
					// Configured is the size set on the descriptor; Current is the number of
					// objects the map holds now.
					table.put(new CompositeDataSupport(row, names, new Object[]{descriptor.getJavaClassName(),
							map.getClass().getSimpleName(), descriptor.getIdentityMapSize(), map.getSize()}));
				}
			}
			return table;
		} catch (OpenDataException e) {
			// An OpenDataException from building the types or a row is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	public void printObjectsInIdentityMaps() { maps().printIdentityMaps(); }
	public void printObjectsInIdentityMap(String name) throws ClassNotFoundException { maps().printIdentityMap(type(name)); }

	public void printAllIdentityMapTypes() {
		descriptors().forEach(descriptor -> print(descriptor.getJavaClassName() + ": " + maps().getIdentityMap(descriptor).getClass().getSimpleName()));
	}

	public Integer getNumberOfObjectsInIdentityMap(String name) throws ClassNotFoundException { return maps().getIdentityMap(type(name)).getSize(); }
	/**
	 * distinct drops repeats of an equal map returned for several descriptors, so its objects are
	 * counted once.
	 */
	public Integer getnumberOfObjectsInAllIdentityMaps() { return descriptors().stream().map(maps()::getIdentityMap).distinct().mapToInt(IdentityMap::getSize).sum(); }
	public void printIdentityMapLocks() { maps().printIdentityMapLocks(); }

	public void printIdentityMapLocks(String name) {
		try {
			maps().getIdentityMapManager().printLocks(type(name));
		} catch (ClassNotFoundException e) {
			// Unlike the other by-name operations, an unknown class surfaces here as
			// IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}

	public void initializeAllIdentityMaps() { maps().initializeAllIdentityMaps(); }
	public void initializeIdentityMap(String name) throws ClassNotFoundException { maps().initializeIdentityMap(type(name)); }

	public void initializeIdentityMaps(String[] names) throws ClassNotFoundException {
		// Names are handled in order; the first unknown one throws, leaving the earlier maps
		// already initialized.
		for (String name : names) {
			initializeIdentityMap(name);
		}
	}

	public void invalidateAllIdentityMaps() { maps().invalidateAll(); }
	/**
	 * Subclasses are included by default.
	 */
	public void invalidateIdentityMap(String name) throws ClassNotFoundException { invalidateIdentityMap(name, true); }

	public void invalidateIdentityMap(String name, Boolean includeSubclasses) throws ClassNotFoundException {
		maps().invalidateClass(type(name), includeSubclasses);
	}

	public void invalidateIdentityMaps(String[] names, Boolean includeSubclasses) throws ClassNotFoundException {
		// The first unknown name throws, after the earlier names are already invalidated.
		for (String name : names) {
			invalidateIdentityMap(name, includeSubclasses);
		}
	}

	/**
	 * Only this package's PerformanceProfiler counts; any other profiler reports as not profiling.
	 */
	public Boolean getusesTopLinkProfiling() { return session.getProfiler() instanceof PerformanceProfiler; }
	public String getprofilingType() { return getusesTopLinkProfiling() ? "TopLink" : "None"; }
	/**
	 * Any value other than exactly TopLink, null included, removes the profiler. Enabling installs
	 * a fresh profiler each time, so earlier totals are lost.
	 */
	public void setprofilingType(String type) { session.setProfiler("TopLink".equals(type) ? new PerformanceProfiler() : null); }
	public void setuseTopLinkProfiling() { setprofilingType("TopLink"); }
	public void setuseNoProfiling() { setprofilingType(null); }
	public Boolean getshouldLogPerformanceProfiler() { return profiler().shouldLogProfile; }
	public void setshouldLogPerformanceProfiler(Boolean shouldLog) { profiler().shouldLogProfile = shouldLog; }

	public void printProfileSummary() {
		if (getusesTopLinkProfiling()) {
			// Sums count and time over all query types. add returns a new array, so the identity
			// array stays zero; entries {1, 100} and {2, 50} give {3, 150}.
			long[] total = profiler().byQuery.values().stream().reduce(new long[2], PerformanceProfiler::add);
			print("Profiled queries: " + total[0] + ", " + total[1] + " ns");
		}
	}

	public void printProfileSummaryByClass() { printTotals(profiler().byClass); }
	public void printProfileSummaryByQuery() { printTotals(profiler().byQuery); }

	private void printTotals(Map<String, long[]> totals) {
		// Index 0 holds the query count and index 1 the total nanoseconds.
		totals.forEach((key, value) -> print(key + ": " + value[0] + " queries, " + value[1] + " ns"));
	}
}
