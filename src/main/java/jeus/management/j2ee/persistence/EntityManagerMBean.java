/*
 * Declares the management interface for one persistence session, exposed over JMX as a standard
 * MBean. Its methods report session, database, binding and statement-cache settings; read and
 * change log levels and profiling; query connection pool sizes; and print, count, initialize or
 * invalidate identity maps. Under standard MBean naming, each no-argument getter becomes a
 * read-only attribute named by the text after "get", and pairing it with a one-argument setter
 * makes it read-write.
 */
package jeus.management.j2ee.persistence;

import javax.management.openmbean.TabularData;

import jeus.management.j2ee.J2EEManagedObjectMBean;

public interface EntityManagerMBean extends J2EEManagedObjectMBean{
	
	/**
	 * Lower-case names after "get" are kept as they are, so the JMX attribute here is
	 * "sessionName" rather than "SessionName".
	 */
	public String getsessionName();
	
	public String getsessionType();
			
	public TabularData getClassSummaryDetailsUsingFilter(String filter);
			
	public TabularData getclassSummaryDetails();
	
	public String getdeployedTopLinkLogLevel();
	
	/**
	 * Because it takes a parameter, this overload is a JMX operation, while the no-argument form
	 * above is the "deployedTopLinkLogLevel" attribute.
	 */
	public String getDeployedTopLinkLogLevel(String category);
	
	public String getcurrentTopLinkLogLevel();
	
	public String getcurrentTopLinkLogLevel(String category);
	
	/**
	 * Together with the no-argument getter, this setter makes "currentTopLinkLogLevel" a writable
	 * attribute, and the overload that takes a category stays an operation.
	 */
	public void setcurrentTopLinkLogLevel(String level);
	
	public String getprofilingType();
	
	public void setprofilingType(String type);
	
	/**
	 * A setter with no argument does not fit the attribute pattern, so JMX exposes this and
	 * setuseNoProfiling as operations.
	 */
	public void setuseTopLinkProfiling();
	
	public Boolean getusesTopLinkProfiling();
	
	public void setuseNoProfiling();
	
	public void setshouldLogPerformanceProfiler(Boolean shouldLog);
	
	public Boolean getshouldLogPerformanceProfiler();
	
	public Boolean getshouldBindAllParameters();
	
	public Integer getstringBindingSize();
	
	public Boolean getusesByteArrayBinding();
	
	public Boolean getusesNativeSQL();
	
	public Boolean getusesStreamsForBinding();
	
	public Boolean getusesStringBinding();
	
	public Boolean getshouldCacheAllStatements();
	
	public Integer getstatementCacheSize();

	public void printAvailableConnectionPools();
	
	public Integer getMaxSizeForPool(String poolName);
	
	public Integer getMinSizeForPool(String poolName);
	
	public void resetAllConnections();
	
	public void printClassesInSession();
	
	/**
	 * Callers must handle the checked ClassNotFoundException that this and the other identity-map
	 * methods taking names declare.
	 */
	public void printObjectsInIdentityMap(String identityMapName) throws ClassNotFoundException;
	
	public void printAllIdentityMapTypes();
	
	public void printObjectsInIdentityMaps();
	
	public Integer getNumberOfObjectsInIdentityMap(String identityMapName) throws ClassNotFoundException;
	
	public Integer getnumberOfObjectsInAllIdentityMaps();
	
	public Integer getnumberOfPersistentClasses();
	
	public void printIdentityMapLocks();

	public void printIdentityMapLocks(String identityMapName);
	
	public void printProfileSummary();
	
	public void printProfileSummaryByClass();
	
	public void printProfileSummaryByQuery();
	
	public String getlogType();
	
	public String getdatabasePlatform();
	
	public String getjdbcConnectionDetails();
	
	public String getconnectionPoolType();
	
	public String getdriver();
	
	public String getlogFilename();

	public void initializeAllIdentityMaps();
	
	public void initializeIdentityMaps(String[] identityMapNames) throws ClassNotFoundException;
	
	public void initializeIdentityMap(String identityMapName) throws ClassNotFoundException;
	
	public void invalidateAllIdentityMaps();
	
	public void invalidateIdentityMaps(String[] identityMapNames, Boolean includeSubclasses) throws ClassNotFoundException;
	
	public void invalidateIdentityMap(String identityMapName) throws ClassNotFoundException;
	
	public void invalidateIdentityMap(String identityMapName, Boolean includeSubclasses) throws ClassNotFoundException;
}
