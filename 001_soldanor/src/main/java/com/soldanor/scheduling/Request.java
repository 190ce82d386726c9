package com.soldanor.scheduling;

/**
 * Una richiesta eseguita da un {@link RequestManager}: subito, se possibile, altrimenti preparata e
 * passata al suo dispatcher.
 */
public abstract class Request {

    /**
     * Tenta l'esecuzione immediata.
     *
     * @param pool i permessi da cui prenderne uno, o null
     * @param wait se attendere un permesso libero
     * @param waiter l'attesa già in coda per questa richiesta, o null
     * @return true se la richiesta è stata eseguita
     */
    public abstract boolean tryExecute(PermitPool pool, boolean wait, Waiter waiter);

    /**
     * Prepara la richiesta al passaggio al dispatcher.
     */
    public abstract void prepare();

    /**
     * Descrizione della richiesta per il log.
     */
    public abstract String getDetails();
}
