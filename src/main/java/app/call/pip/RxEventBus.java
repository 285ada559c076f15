/*
 * Lazily created single holder of a PublishSubject for call action events. Subscribers receive
 * only the events emitted after they subscribe.
 */
package app.call.pip;

import io.reactivex.subjects.PublishSubject;

public class RxEventBus
{
    public static RxEventBus instance;

    public static RxEventBus getInstance()
    {
        if (instance == null)
        {
            instance = new RxEventBus();
        }
        return instance;
    }


    public PublishSubject<CallActionEvent> callEventsSubject = PublishSubject.create();

}
