/*
 * Static setters that write dependencies straight into a ChatPresenter's fields, one field per
 * call; calling a setter again replaces the value stored before.
 */
package unnamed;

import android.content.Context;

import ru.seltetia.android.pult.ui.screens.chat.ChatPresenter;

public final class ChatPresenterInjector {

    public static void setNavigator(ChatPresenter instance, ApiClient chatRepository) {
        instance.okkChatRepository = chatRepository;
    }

    public static void setHelper(ChatPresenter instance, FileCache filesStorage) {
        instance.filesStorage = filesStorage;
    }

    public static void setContext(ChatPresenter instance, Context context) {
        instance.context = context;
    }
}
