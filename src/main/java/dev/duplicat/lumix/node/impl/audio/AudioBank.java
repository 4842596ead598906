/*
 * Node that gets an audio bank from its exported reference during preSetup, can load the bank's
 * sample data at once, and unloads the bank on destroy when unloadOnDestroy is set. getBank gives
 * the result to other nodes.
 */
package dev.duplicat.lumix.node.impl.audio;

import dev.duplicat.lumix.audio.impl.Bank;
import dev.duplicat.lumix.audio.reference.impl.BankReference;
import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.Node;

public class AudioBank extends Node {
    @Export
    private BankReference bankReference;
    @Export
    private boolean loadOnSetup = true;
    @Export
    private boolean unloadOnDestroy = true;
    @Export
    private boolean preLoadSampleData;
    protected Bank bank;

    @Override
    public void preSetup() {
        super.preSetup();

        if (bankReference == null)
            return;

        // With loadOnSetup false the bank stays null, so getBank returns null and destroy skips
        // unloading.
        if (loadOnSetup) {
            bank = bankReference.get();
            if (preLoadSampleData && bank != null)
                bank.loadSampleData();
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        if (unloadOnDestroy && bank != null)
            bank.unload();
    }

    public Bank getBank() {
        return bank;
    }

}
