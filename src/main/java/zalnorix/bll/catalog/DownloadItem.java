/*
 * Groups download actions by package name so each package has one DownloadItem with up to three
 * ActionItems: the product, its license and the license signature. addItembyPakageName puts each
 * incoming item into the entry for its package, or into a new entry.
 * getItemByPakageNamePhaseDownload later returns the slot that matches that entry's phase number.
 */
package zalnorix.bll.catalog;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Iterator;

import zalnorix.bll.netUpdate.ActionItems.ActionItem;

public class DownloadItem {
	/**
	 * Starts at -1, which matches no range in getItemByPakageNamePhaseDownload; 0–2 select the
	 * product, 3–4 the license and 5–6 the signature.
	 */
	public int ActionPhaseProccess=-1;
	public Drawable icon;
	public String iconUrl;
	public String pakageName;
	
	public ActionItem itemProduct;
	public ActionItem itemLicenes;
	public ActionItem itemLicenesSignature;
	
	
	public static void addItembyPakageName(ArrayList<DownloadItem> listDAction,ActionItem Item )
	{
		DownloadItem dItem;
		for (Iterator iterator = listDAction.iterator(); iterator.hasNext();) {dItem = (DownloadItem) iterator.next();
		if(dItem.pakageName.equals(Item.packageName))
		{
			// A display name that starts with "License" and contains ".sig" fills the signature
			// slot, any other "License" name fills the license slot, and anything else fills the
			// product slot; a second item for a filled slot replaces the first.
			if(Item.getDisplayName().startsWith("License"))
			{
				if(Item.getDisplayName().contains(".sig"))
				{
					dItem.itemLicenesSignature=Item;
				}
				else
				{
					dItem.itemLicenes=Item;
				}
			}
			else
			{
				dItem.itemProduct=Item;
			}
			
			return;	
		} }
		  // No entry exists for this package yet, so the new one takes its icon URL from this
		  // first item and is appended in every branch.
		  dItem=new DownloadItem();
		  dItem.iconUrl=Item.iconUrl;
		  dItem.pakageName=Item.packageName;
		  if(Item.getDisplayName().startsWith("License"))
			{
				if(Item.getDisplayName().contains(".sig"))
				{
					dItem.itemLicenesSignature=Item;
					listDAction.add(dItem);
				}
				else
				{
					dItem.itemLicenes=Item;
					listDAction.add(dItem);
				}
			}
			else
			{
				dItem.itemProduct=Item;
				listDAction.add(dItem);
			}
	
	
	}
	
	public static DownloadItem getItembyPakageName(ArrayList<DownloadItem> listDAction,ActionItem Item )
	{
		for (Iterator iterator = listDAction.iterator(); iterator.hasNext();) {DownloadItem dItem = (DownloadItem) iterator.next();
		if(dItem.pakageName.equals(Item.packageName))
		{
			return dItem;
		}
		}
		return null;
	
	}
	
	public static ActionItem getItemByPakageNamePhaseDownload(ArrayList<DownloadItem> listDaction,ActionItem ai )
	{
		for (Iterator iterator = listDaction.iterator(); iterator.hasNext();) {DownloadItem dItem = (DownloadItem) iterator.next();
		if(dItem.pakageName.equals(ai.packageName))
		{
			if(dItem.ActionPhaseProccess>=0 && dItem.ActionPhaseProccess<3)
			{
				return dItem.itemProduct;
			}
			if(dItem.ActionPhaseProccess>=3 && dItem.ActionPhaseProccess<5)
			{
				return dItem.itemLicenes;
			}
			if(dItem.ActionPhaseProccess>=5 && dItem.ActionPhaseProccess<7)
			{
				return dItem.itemLicenesSignature;
			}
		}
		}
		return null;
	
	}
}
