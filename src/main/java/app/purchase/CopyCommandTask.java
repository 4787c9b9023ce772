package app.purchase;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public final class CopyCommandTask implements Runnable {
    public final Context context;
    public final String command;

    public CopyCommandTask(Context context, String command) {
        this.context = context;
        this.command = command;
    }

    @Override
    public final void run() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            Toast.makeText(context, "Не удалось скопировать команду переноса", Toast.LENGTH_SHORT).show();
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("Команда переноса", command));
        Toast.makeText(context, "Команда переноса скопирована", Toast.LENGTH_SHORT).show();
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.setClassName("", "com.sellerex.brawlstars.GameApp");
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(launch);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Предыдущая версия игры не установлена", Toast.LENGTH_SHORT).show();
        }
    }
}
