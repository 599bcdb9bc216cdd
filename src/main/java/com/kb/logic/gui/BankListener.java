/*
 * Callback through which code is handed each BankAction on a formula bank.
 */
package com.kb.logic.gui;

public interface BankListener  {

    public void bankActionPerformed( BankAction ev );

}
