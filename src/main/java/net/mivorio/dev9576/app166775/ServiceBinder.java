package net.mivorio.dev9576.app166775;

import android.app.Service;
import android.os.Binder;

/**
 * The binder AudioService and AudioCacheService hand to their clients: it gives the service itself.
 */
public class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
