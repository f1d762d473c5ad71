/*
 * Handles the list toolbar item fxyz_btntest by opening the form that
 * TdaUtils.getTestShowParameter builds for the first selected row.
 */
package lbht.contract.ledgalm.formplugin;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;

import lbht.contract.ledgalm.utils.TdaUtils;

public class OCRListPlugin extends AbstractListPlugin {
	@Override
	public void itemClick(ItemClickEvent evt) {
		String key = evt.getItemKey();
		BillList billList = getView().getControl("billlistap");
		List<ListSelectedRow> selectedRows = billList.getSelectedRows();
		// Keys become strings and are deduplicated, and then the first is parsed back to long.
		// With no selection nothing opens, and any further selected rows are ignored.
		List<String> pks = selectedRows.stream().map(t -> t.getPrimaryKeyValue().toString()).distinct().collect(Collectors.toList());

		if("fxyz_btntest".equals(key) && !pks.isEmpty()) {
			FormShowParameter showParameter = TdaUtils.getTestShowParameter(Long.parseLong(pks.get(0)));
			this.getView().showForm(showParameter);
		}
	}
}
