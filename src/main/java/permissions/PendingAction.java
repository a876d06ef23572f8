package permissions;

/** An action kept until the permission result it waits for arrives. */
public interface PendingAction {
    void proceed();
}
