/*
 * Scripts the borrowing bills. The older process bill is opened with parameters. The newer bill
 * checks the contract when saved, closes the loan on return, and has its borrow status set by
 * submit, audit and unaudit. The assertions expect each new loan to be stored under id 901.
 */
package lbht.contract.ledgalm.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.FormView;
import kd.bos.servicehelper.AttachmentServiceHelper;

/** The old and the new borrowing bills, their lists and the borrowing operation plug-in. */
class BorrowFormsTest extends LedgerTestBase {

    @Test
    void oldProcessBillAndItsList() {
        // The open parameters become field values on the bill and a filter on its list, which then
        // shows one row.
        List<String> out = run("open fxyz_fileborrowprocess operName=档案归还 contractno=HT-3 borrowreason=审计", "print",
                "open fxyz_fileborrowprocess_list contractno=HT-3", "print");
        assertPrinted(out, "fxyz_contractno=HT-3 | fxyz_accessmethod=2 | fxyz_borrowreason=审计");
        assertPrinted(out, "control fxyz_expectedreturndate metadata {caption=归还日期}");
        assertPrinted(out, "billlistap: list fxyz_fileborrowprocess read, 1 rows");
    }

    @Test
    void borrowingRefusesClosedContractsAndContractsOnLoan() {
        // Three saves are tried: with no contract, with closed contract 202, and with contract
        // 200, and only the last one succeeds.
        List<String> out = run("open fxyz_fileborrowprocnew borrowOrRetur=borrow", "item tbmain bar_save", "set fxyz_borrower 101", "set fxyz_contract 202",
                "item tbmain bar_save", "set fxyz_contract 200", "item tbmain bar_save");
        assertPrinted(out, "tip: 请选择合同");
        assertPrinted(out, "tip: 合同已关闭，不可档案借阅");
        // After the accepted save, the borrowing org holds 11 and the stored loan points at
        // contract 200.
        assertEquals("11", FormView.current().getModel().getDataEntity().getString("fxyz_borroworg"));
        long loan = (Long) FormView.current().getModel().getDataEntity().getPkValue();
        assertEquals("200", stored("fxyz_fileborrowprocnew", loan, "fxyz_contractparameterid"));
        // A second loan on contract 200 is refused while the first loan is still open.
        out = run("close", "open fxyz_fileborrowprocnew", "set fxyz_contract 200", "item tbmain bar_save");
        assertPrinted(out, "tip: 合同编号为:'HT-1'的台账档案正在借阅中,本次借阅结束后,才可再次发起借阅!");
    }

    @Test
    void returnLoadsTheOpenLoanAndClosesIt() {
        // Loan 901 is created with an expected return date already in the past, so reloading it
        // later shows the overdue tip.
        run("open fxyz_fileborrowprocnew", "set fxyz_contract 200", "set fxyz_expectreturndate 2020-01-01", "item tbmain bar_save",
                "close");
        // The first return is tried before any contract is chosen and only shows a tip. The
        // second, with contract 200, closes loan 901. The loan's bill number is empty, hence the
        // empty quotes in the message.
        List<String> out = run("open fxyz_contractparameter_list", "item tbmain fileretur", "item tbmain fxyz_fileretur",
                "item tbmain fileretur", "set fxyz_contract 200", "item tbmain fxyz_fileretur");
        assertPrinted(out, "locked: billno, fxyz_borrower");
        assertPrinted(out, "[fxyz_contractparameter_list] tip: 未发生借阅，无法档案归还!");
        assertPrinted(out, "[fxyz_contractparameter_list] success: 借阅编号为:''的档案归还成功!");
        // Closing the loan sets it to 2, sets the contract's borrow status back to 1, and returns
        // control to the ledger list.
        assertEquals("2", stored("fxyz_fileborrowprocnew", 901, "fxyz_borrowstatus"));
        assertEquals("1", stored("fxyz_contractparameter", 200, "fxyz_borrowstatus"));
        assertEquals("fxyz_contractparameter_list", FormView.current().formId);
        out = run("load fxyz_fileborrowprocnew 901");
        assertPrinted(out, "hidden: attachmentpanel");
        assertPrinted(out, "tip: 当前档案借阅已超出预计归还日期,请尽快归还!");
    }

    @Test
    void listReturnsTheFirstSelectedLoanOnce() {
        run("open fxyz_fileborrowprocnew", "set fxyz_contract 200", "item tbmain bar_save", "close");
        // The same loan is returned twice. The second attempt only shows a tip and leaves the
        // contract status at 1.
        List<String> out = run("open fxyz_fileborrowprocnew_list", "select 901", "item toolbar fxyz_fileretur", "select 901",
                "item toolbar fxyz_fileretur");
        assertPrinted(out, "success: 借阅编号为:''的档案归还成功!");
        assertPrinted(out, "tip: 借阅编号为:''的档案已借阅完成，无需再次归还!");
        assertEquals("1", stored("fxyz_contractparameter", 200, "fxyz_borrowstatus"));
    }

    @Test
    void operationsSetTheBorrowStatusAndAuditBindsTheContractsAttachments() {
        // Submitting sets the loan to 3. Auditing sets it to 1, sets the contract to 0 and copies
        // contract 200's attachment into the loan's panel. Unauditing sets the loan to 0.
        run("open fxyz_fileborrowprocnew", "set fxyz_contract 200", "item tbmain bar_save", "item tbmain bar_submit");
        assertEquals("3", stored("fxyz_fileborrowprocnew", 901, "fxyz_borrowstatus"));
        run("item tbmain bar_audit");
        assertEquals("1", stored("fxyz_fileborrowprocnew", 901, "fxyz_borrowstatus"));
        assertEquals("0", stored("fxyz_contractparameter", 200, "fxyz_borrowstatus"));
        List<java.util.Map<String, Object>> bound = AttachmentServiceHelper.getAttachments("fxyz_fileborrowprocnew", 901L, "attachmentpanel");
        assertEquals("contract-200.pdf", bound.get(0).get("name"));
        run("item tbmain bar_unaudit");
        assertEquals("0", stored("fxyz_fileborrowprocnew", 901, "fxyz_borrowstatus"));
    }
}
