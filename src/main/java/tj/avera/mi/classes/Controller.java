package tj.avera.mi.classes;

import android.app.Application;

import tj.avera.mi.models.Order;

/**
 * Controller.java
 * The class that provides shared variable among all framework classes
 */
public class Controller extends Application
{

    Order order;

    public Controller(){}

    public void setOrder(Order order)
    {
        this.order = order;
    }

    public Order getOrder()
    {
        return order;
    }
}
