// Stand-in for the application server's class, which can't be had here.
package jeus.management.j2ee;

public interface J2EEManagedObjectMBean {
	public String getobjectName();
}
