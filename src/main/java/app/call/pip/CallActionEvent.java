/*
 * Immutable carrier of one action string sent over the call event bus.
 */
package app.call.pip;

public class CallActionEvent
{
    public final String action;

    public CallActionEvent(String action)
    {
        this.action = action;
    }

    public String getAction()
    {
        return action;
    }
}
