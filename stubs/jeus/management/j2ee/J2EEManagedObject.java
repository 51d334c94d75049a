// Stand-in for the application server's class, which can't be had here.
package jeus.management.j2ee;

public abstract class J2EEManagedObject implements J2EEManagedObjectMBean {
	private final String objectName;

	protected J2EEManagedObject(String objectName) {
		this.objectName = objectName;
	}

	public String getobjectName() { return objectName; }
}
