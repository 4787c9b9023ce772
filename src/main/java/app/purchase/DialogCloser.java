package app.purchase;

public final class DialogCloser implements Runnable {
    public final DialogHolder owner;

    public DialogCloser(DialogHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.dialog.dismiss();
    }
}
