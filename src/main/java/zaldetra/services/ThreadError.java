package zaldetra.services;

/**
 * Error a service posts as "Services.error". With stopService set, MainFrame stops the service.
 */
public class ThreadError extends Exception {

	public final boolean stopService;

	public ThreadError(String message, boolean stopService) {
		super(message);
		this.stopService = stopService;
	}

}
