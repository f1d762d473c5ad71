/*
 * Wires the home page's two buttons, its main tab strip and an optional floating menu to this one
 * plugin, which serves as the click, tab-select and item-click listener for all of them.
 * registerListener must run before any event arrives, because only the controls it registers
 * report back here. Selecting a tab opens an external site, points an iframe at one, or embeds a
 * list or a read-only bill in a panel on the same page. The buttons open a login link or a modal
 * list, and the menu item opens a form in a new main tab.
 */
package lbht.contract.ledgalm.formplugin;

import java.util.Base64;
import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.FloatMenu;
import kd.bos.form.control.IFrame;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import lbht.contract.ledgalm.utils.AccountSqlQueryUtils;

import org.apache.commons.lang3.StringUtils;

public class FirstPageTabFormPlugin extends AbstractFormPlugin implements TabSelectListener {

    @Override
    public void registerListener(EventObject event) {
    	
    	Button btn=this.getView().getControl("fxyz_vectorap");
    	btn.addClickListener(this);
    	
    	Button edit=this.getView().getControl("fxyz_knowledgebase");
    	edit.addClickListener(this);
    	
    	Tab tab = this.getView().getControl("tabap");
    	tab.addTabSelectListener(this);
    	
    	
    	// The float menu may be absent from this form, so it is null-checked before a listener is
    	// added, unlike the buttons and tab above.
    	FloatMenu floatMenu = this.getControl("floatmenu");
        if (floatMenu != null) {
            // 监听菜单项点击事件
        	floatMenu.addItemClickListener(this);
        }
    }

	@Override
	public void tabSelected(TabSelectEvent event) {
		String subTabKey = event.getTabKey();
		
		
		// Each tab key picks one way of filling its page, and a key matched by no branch does
		// nothing. The first tab opens its site through the view instead of an iframe, while the
		// next two load their sites into the iframes on their own pages.
		if(subTabKey.equals("fxyz_tabpageap1")) {
			String url="https://www.qcc.com/";
			this.getView().openUrl(url);
		}
		else if(subTabKey.equals("fxyz_tabpageap2")) {
			IFrame iframe=this.getView().getControl("fxyz_iframeap1");
			String url="https://www.tianyancha.com/";
			iframe.setSrc(url);
		}
		else if(subTabKey.equals("fxyz_tabpageap3")) {
			IFrame iframe=this.getView().getControl("fxyz_iframeap2");
			String url="http://zxgk.court.gov.cn/zhixing/";
			iframe.setSrc(url);
		}
		else if(subTabKey.equals("fxyz_tabpageap4")) {
			// Embeds the standard bos_list form for the fxyz_otherside entity inside panel
			// fxyz_flexpanelap2 rather than a new window; the inline 100% width and height make it
			// fill that panel.
			ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.setBillFormId("fxyz_otherside");
            listShowParameter.setFormId("bos_list");
            listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            listShowParameter.getOpenStyle().setTargetKey("fxyz_flexpanelap2");
            StyleCss style = new StyleCss( );
    		style.setWidth("100%");
    		style.setHeight("100%");
    		listShowParameter.getOpenStyle().setInlineStyleCss(style);
            this.getView().showForm(listShowParameter);
		}
		else if(subTabKey.equals("fxyz_tabpageap")) {
			// Loads the one library record whose fxyz_mulname equals a fixed organization name; if
			// nothing matches, the null check returns and the panel stays empty.
			QFilter qFilter = new QFilter("fxyz_mulname", "=", "陕西立邦软件有限公司");
			
			DynamicObject billObj = BusinessDataServiceHelper.loadSingle("fxyz_othersidelibrary","id,billno,fxyz_mulname",new QFilter[]{ qFilter});
			if (billObj == null) {
				return;
			}
			// 表单代码
			BillShowParameter showParameter = new BillShowParameter();
			showParameter.setFormId("fxyz_othersidelibr_layout");
			// The bill is opened by that record's primary key in VIEW status, so the embedded page
			// is read-only.
			showParameter.setPkId(billObj.getPkValue());
			// 在容器中显示
			showParameter.getOpenStyle().setShowType(ShowType.InContainer);
			showParameter.setStatus(OperationStatus.VIEW);
			showParameter.getOpenStyle().setTargetKey("fxyz_flexpanelap3");
			StyleCss style = new StyleCss( );
    		style.setWidth("100%");
    		style.setHeight("100%");
    		showParameter.getOpenStyle().setInlineStyleCss(style);
			// 打开单据界面
			this.getView().showForm(showParameter);
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		// 获取按钮的key
		String key = ((Control)evt.getSource()).getKey();

		switch (key) {
        case "fxyz_vectorap":
        	// The current user's id fetches the user record, and the encoded phone is appended
        	// only when that record exists and has a phone; otherwise the link opens with an empty
        	// user parameter.
        	String id =RequestContext.get().getUserId();
        	String url = "http://203.0.113.10:83/index/login_api?user=";
        	DynamicObject bosUser = AccountSqlQueryUtils.queryBosUser(id);
        	if(bosUser!=null && StringUtils.isNotEmpty(bosUser.getString("phone"))) {
        		String phone=bosUser.getString("phone");
        		// Base64编码后首尾字符互换
        		byte[] bytes = phone.getBytes();
        		String encoded= Base64.getEncoder().encodeToString( bytes );
        		String tail=encoded.substring(encoded.length()-1);
        		String middle=encoded.substring(1, encoded.length()-1);
        		String first=encoded.substring(0, 1);
        		phone=tail+middle+first;
        		url = url+ phone;
        	}
        	getView().openUrl(url);
            break;
        case "fxyz_knowledgebase":
        	 // Opens the fxyz_manage list as a modal dialog over this page.
        	 ListShowParameter showParameter = new ListShowParameter();
             showParameter.setBillFormId("fxyz_manage");
             showParameter.setCaption("知识库");
             showParameter.getOpenStyle().setShowType(ShowType.Modal);//以弹窗形式打开
             this.getView().showForm(showParameter);
        	break;
        default:
        	break;
		}
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String key = evt.getItemKey();
		// Only fxyz_floatmenuitemap is handled; fxyz_supervision opens in a new main tab page
		// rather than inside this form.
		if(key.equals("fxyz_floatmenuitemap")) {
			FormShowParameter fsp = new FormShowParameter();
			fsp.setFormId("fxyz_supervision");
			fsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			this.getView().showForm(fsp);
		}
	}
}
