package tasks;

final class CancelCallback implements TokenCanceledListener {
    final TaskCompletionSource source;

    CancelCallback(TaskCompletionSource source) {
        this.source = source;
    }

    /**
     * Cancels the source's task when the token is canceled.
     */
    @Override
    public final void onTokenCanceled() {
        TaskCompletionSource.taskOf(this.source).setCanceled();
    }
}
