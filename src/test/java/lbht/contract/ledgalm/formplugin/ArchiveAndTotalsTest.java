/*
 * Scripts the ledger forms that archive contracts and keep payment and receipt totals, then reads
 * the stored records. The totals live in the first row of an entry on ledger contract 200. Each
 * save or delete of a payment or receipt bill for HT-1 is therefore checked through that one row.
 */
package lbht.contract.ledgalm.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.Store;

/** Archiving, payment and receipt totals, purchase receipts. */
class ArchiveAndTotalsTest extends LedgerTestBase {

    /**
     * Returns the stored text, so totals are compared as strings.
     */
    private static String total(String entry, String field) {
        return Store.get().find("fxyz_contractparameter", 200L).getDynamicObjectCollection(entry).get(0).getString(field);
    }

    @Test
    void archiveNeedsAnAttachmentAndMarksTheSourceBill() {
        // Archiving is tried first without an attachment, which only shows the tip. It is tried
        // again after a sealed file is uploaded, which sets E on the ledger and B on its source
        // bill 51.
        List<String> out = run("open fxyz_contractparameter_list", "select 201", "item tbmain putinafile", "item tbmain bar_archive",
                "upload fxyz_attachment_pof seal.pdf", "print", "item tbmain bar_archive", "item tbmain bar_close");
        assertPrinted(out, "tip: 请上传已盖章附件！");
        assertPrinted(out, "fxyz_archive_user=100(张三)");
        assertEquals("E", stored("fxyz_contractparameter", 201, "fxyz_astate"));
        assertEquals("B", stored("fxyz_adrental", 51, "fxyz_filestatus"));
        assertPrinted(out, "[fxyz_contractparameter_list] billlistap: list fxyz_contractparameter read");
    }

    @Test
    void paymentsAddOnSaveAndSubtractOnDelete() {
        run("open fxyz_paymentbill", "set fxyz_contract_number HT-1", "set fxyz_payments 200", "item tbmain bar_save",
                "item tbmain bar_save");
        assertEquals("1200", total("fxyz_paymententry", "fxyz_amounsum1"));
        // The open bill is re-saved with new amounts and then deleted, after which the total reads
        // 1000.
        run("set fxyz_payments 300", "item tbmain bar_save", "set fxyz_payments 200", "item tbmain bar_save", "item tbmain bar_delete");
        assertEquals("1000", total("fxyz_paymententry", "fxyz_amounsum1"));
        Store.get().loadSeed("{'fxyz_paymentbill':[{'id':601,'fxyz_contract_number':'HT-1','fxyz_payments':300},"
                + "{'id':602,'fxyz_contract_number':'HT-1','fxyz_payments':100}]}");
        // Deleting bills 601 and 602 from the list subtracts 300 + 100, taking the total from 1000
        // to 600, and removes the stored bill.
        run("open fxyz_paymentbill_list", "select 601 602", "item toolbar tbldel");
        assertEquals("600", total("fxyz_paymententry", "fxyz_amounsum1"));
        assertEquals(null, Store.get().find("fxyz_paymentbill", 601L));
    }

    @Test
    void receiptsAddOnSaveAndSubtractOnDelete() {
        run("open fxyz_receiptbill", "set fxyz_contract_number HT-1", "set fxyz_receipts 100", "item tbmain bar_save",
                "item tbmain bar_save");
        assertEquals("600", total("fxyz_receiptentry", "fxyz_amounsum"));
        // Re-saving an unchanged stored receipt leaves the total as it is. Deleting that receipt
        // afterwards lowers the total by 100.
        run("load fxyz_receiptbill 610", "item tbmain bar_save");
        assertEquals("600", total("fxyz_receiptentry", "fxyz_amounsum"));
        run("open fxyz_receiptbill_list", "select 610", "item toolbar tbldel");
        assertEquals("500", total("fxyz_receiptentry", "fxyz_amounsum"));
    }

    @Test
    void purchaseReceiptMarksTheContractAndItsSourceBills() {
        // Auditing receipt 620 sets the receive flag on contract 200 and on source bill 50 only,
        // so bill 51 keeps false.
        run("load fxyz_purchasereceipt 620", "item tbmain bar_audit");
        assertEquals("true", stored("fxyz_contractparameter", 200, "fxyz_toreceive"));
        assertEquals("true", stored("fxyz_adrental", 50, "fxyz_toreceive"));
        assertEquals("false", stored("fxyz_adrental", 51, "fxyz_toreceive"));
    }
}
