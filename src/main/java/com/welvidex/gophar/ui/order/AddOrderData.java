/*
 * Holds the state of one order being placed, as a lazily created, process-wide single instance:
 * the drugs on offer, the delivery details, an id, and the order built from the chosen drugs.
 * Callers fill the drug list, call createOrder with the chosen ids, then read getOrderList and
 * getAmount.
 */
package com.welvidex.gophar.ui.order;

import com.welvidex.datainterface.gophar.DeliveryInfo;
import com.welvidex.datainterface.gophar.DrugToBuy;

import java.util.ArrayList;
import java.util.Set;

public class AddOrderData {

    private static AddOrderData instance = null;

    /**
     * 可供下单的药品列表
     */
    private ArrayList<DrugToBuy> drugToBuyList;
    /**
     * 送至
     */
    private DeliveryInfo deliveryInfo;
    private String consId;
    /**
     * 按所选id生成的订单药品列表
     */
    private ArrayList<DrugToBuy> orderList;
    // 总共的应付金额
    private double amount;

    private AddOrderData() {
        drugToBuyList = new ArrayList<>();
        orderList = new ArrayList<>();
        deliveryInfo = new DeliveryInfo();
    }

    public ArrayList<DrugToBuy> getDrugToBuyList() {
        return drugToBuyList;
    }

    public void setDrugToBuyList(ArrayList<DrugToBuy> drugToBuyList) {
        // A null argument is ignored, so the previous list stays in place.
        if (drugToBuyList != null) {
            this.drugToBuyList = drugToBuyList;
        }
    }

    public DeliveryInfo getDeliveryInfo() {
        return deliveryInfo;
    }

    public void setDeliveryInfo(DeliveryInfo deliveryInfo) {
        if (deliveryInfo != null) {
            this.deliveryInfo = deliveryInfo;
        }
    }

    public String getConsId() {
        return consId;
    }

    public void setConsId(String consId) {
        this.consId = consId;
    }

    /**
     * A null set leaves the last order and amount untouched; otherwise both are rebuilt in
     * drug-list order, e.g. ids {1,3} with 2.5×2 and 4.0×1 give 9.0.
     */
    public void createOrder(Set<Long> selectIds) {
        if (selectIds != null) {
            orderList.clear();
            amount = 0.00;
            for (DrugToBuy drug : drugToBuyList) {
                if (selectIds.contains(drug.getId())) {
                    orderList.add(drug);
                    amount += drug.getUnitPrice() * drug.getCount();
                }
            }
        }
    }

    public ArrayList<DrugToBuy> getOrderList() {
        return orderList;
    }

    public double getAmount() {
        return amount;
    }

    public static AddOrderData getInstance() {
        if (instance == null) {
            instance = new AddOrderData();
        }
        return instance;
    }

    /**
     * The next getInstance call then builds a fresh instance with empty lists.
     */
    public static void releaseInstance() {
        instance = null;
    }
}
