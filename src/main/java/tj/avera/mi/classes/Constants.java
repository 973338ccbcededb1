/*
 * Holds the app's shared string keys, Russian user-facing messages and the server base address as
 * static fields, so other classes refer to one spelling of each.
 */
package tj.avera.mi.classes;

/**
 * Constants.java
 * Contains used constants
 */
public class Constants
{

    public static final String GLOBAL_NOTIFICATION_ID = "global_notification_id";
    /**
     * Base address that API paths are appended to; the slider, for example, builds SERVER_IP +
     * "promo-main-api/picture/" + id, so the value must keep its trailing slash.
     */
    public static final String SERVER_IP = "http://shop.example/";
    public static final String SQLITE_DB = "SQLITE_DB";
    public static int  VOICE_RECOGNITION_REQUEST_CODE = 100;

    /**
     * These uppercase values equal their constant names; changing a value means it no longer
     * matches anything written under the old text.
     */
    public static final String EMAIL = "EMAIL";
    public static final String PASSWORD = "PASSWORD";
    public static final String USER_SETTING = "USER_SETTING";
    public static final String NOTIFICATION_ACTIVE_LIST = "NOTIFICATION_ACTIVE_LIST";
    public static final String NOTIFICATION_READ = "NOTIFICATION_READ";
    public static final String GLOBAL_ID = "GLOBAL_ID";
    /**
     * Lowercase keys such as id, title and seen differ in case from the uppercase ones, and what
     * is matched is the value, not the constant name.
     */
    public static final String ID = "id";
    public static final String TITLE = "title";
    /**
     * Messages shown to users are in Russian and use \n to break lines, so editing them changes
     * the displayed text directly.
     */
    public static final String NO_CONNECTION = "Не удалось установить соединение!\nПожалуйста, проверьте сетевые настройки.";
    /**
     * MY_ORDERS_LIST, ORDER_DETAILS and PERSONAL_CABINET hold Russian headings rather than keys,
     * although they sit among the keys.
     */
    public static final String MY_ORDERS_LIST = "Мои заказы";
    public static final String ORDER_DETAILS = "Детализация заказа";
    public static final String UPDATE = "UPDATE";
    public static final String LOGIN_AUTH_FAILED = "Не удалось авторизоваться!\nНеправильная комбинация почта/пароль.\nПожалуйста попробуйте заново";
    public static final String LOGIN_USER_NOT_FOUND = "Не удалось найти пользователя с данной э-почтой.\nПожалуйста пройдите регистрацию для создания нового пользователя!";
    public static final String SAVE_PASSWORD = "SAVE_PASSWORD";
    public static final String REGISTER = "REGISTER";
    /**
     * The registration messages come in available and in-use pairs for email and phone, and each
     * ends with a hint for the next step.
     */
    public static final String REGISTER_EMAIL_AVAILABLE = "Данная почта свободна!\nНажмите на кнопку 'Регистрация'";
    public static final String REGISTER_EMAIL_IN_USE = "Извините, но данная почта занята другим пользователем.\nВведите другой email-адрес.";
    public static final String REGISTER_PHONE_AVAILABLE = "Данный номер телефона свободен!\nНажмите на кнопку 'Регистрация'";
    public static final String REGISTER_PHONE_IN_USE = "Извините, но данный номер телефона занят другим пользователем.\nВведите другой номер телефона.";
    public static final String REPEAT_PASSWORD_DO_NOT_MATCH = "Подтверждение пароля не совпадает!\nПожалуйста попробуйте заново";
    public static final String FILL_ALL_FIELDS = "Пожалуйста, заполните все поля!";
    public static final String PERSONAL_CABINET = "Личный кабинет";
    /**
     * Address and delivery keys follow; PICKUP, DELIVERY and the EXPRESS_ variants are separate
     * keys, each holding its own name.
     */
    public static final String STREET = "STREET";
    public static final String BUILDING = "BUILDING";
    public static final String APARTMENT = "APARTMENT";
    public static final String CITY = "CITY";
    public static final String CITY_LIST = "CITY_LIST";
    public static final String PICKUP = "PICKUP";
    public static final String DELIVERY = "DELIVERY";
    public static final String EXPRESS_REGISTER = "EXPRESS_REGISTER";
    public static final String EXPRESS_DELIVERY = "EXPRESS_DELIVERY";
    public static final String EXPRESS_PICKUP = "EXPRESS_PICKUP";
    public static final String SEEN = "seen";
    public static final String SENT_TO_SERVER = "sent_to_server";
    public static final String NOTIFY_FROM = "notify_from";
    public static final String NOTIFY_TO = "notify_to";
    public static final String MESSAGE = "message";
    public static final String NOTIFICATIONS = "notifications";
    public static final String FIRST_NAME = "FIRST_NAME";
    public static final String LAST_NAME = "LAST_NAME";
    public static final String PHONE = "PHONE";
    public static final String SUCCESSFULLY_SAVED = "Данные успешно сохранены!";
    public static final String FAILED = "Не удалось сохранить изменения.";
    public static final String ORDER_ACCEPTED = "Ваш заказ успешно принят!\nДля подтверждения заказа наши операторы свяжутся с Вами в ближайшее время.";


    public static final String API_SECURE_FRONT = "API_SECURE_FRONT_PLACEHOLDER";
    public static final String API_SECURE_END = "API_SECURE_END_PLACEHOLDER";
}
