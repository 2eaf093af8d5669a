-- Tables that dao/DatabaseDao reads and writes; removing a user removes that user's rows too.
CREATE TABLE IF NOT EXISTS users (
    id INT AUTO_INCREMENT PRIMARY KEY,
    login VARCHAR(255) NOT NULL UNIQUE,
    password VARCHAR(255) NOT NULL
);
-- a salted password hash is longer than the 32-character MD5 that older databases were made for
ALTER TABLE users MODIFY password VARCHAR(255) NOT NULL;

CREATE TABLE IF NOT EXISTS total_money (
    user_id INT PRIMARY KEY,
    total INT NOT NULL DEFAULT 0,
    cash INT NOT NULL DEFAULT 0,
    wallet INT NOT NULL DEFAULT 0,
    bank INT NOT NULL DEFAULT 0,
    card_main INT NOT NULL DEFAULT 0,
    card_spare INT NOT NULL DEFAULT 0,
    FOREIGN KEY (user_id) REFERENCES users (id) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS expenses (
    user_id INT NOT NULL,
    date DATE NOT NULL,
    daily_amount INT NOT NULL DEFAULT 0,
    food INT NOT NULL DEFAULT 0,
    bills_total INT NOT NULL DEFAULT 0,
    other INT NOT NULL DEFAULT 0,
    income_onetime INT NOT NULL DEFAULT 0,
    income INT NOT NULL DEFAULT 0,
    description VARCHAR(255),
    PRIMARY KEY (user_id, date),
    FOREIGN KEY (user_id) REFERENCES users (id) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS bills (
    user_id INT NOT NULL,
    date DATE NOT NULL,
    bill_communal INT NOT NULL DEFAULT 0,
    bill_electricity INT NOT NULL DEFAULT 0,
    bill_mgts INT NOT NULL DEFAULT 0,
    bill_subscriptions INT NOT NULL DEFAULT 0,
    bill_concierge INT NOT NULL DEFAULT 0,
    bill_communal_debt INT NOT NULL DEFAULT 0,
    bill_bank_debt INT NOT NULL DEFAULT 0,
    PRIMARY KEY (user_id, date),
    FOREIGN KEY (user_id) REFERENCES users (id) ON DELETE CASCADE
);
