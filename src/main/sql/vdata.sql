-- The update server's database, as UpdateApps reads it (jdbc:mysql://db.example:3306/vdata).
-- Load it as the server's root: mariadb < src/main/sql/vdata.sql
CREATE DATABASE IF NOT EXISTS vdata DEFAULT CHARACTER SET utf8mb4;

CREATE TABLE IF NOT EXISTS vdata.apk_test (
	id INT AUTO_INCREMENT PRIMARY KEY,
	packagename VARCHAR(255) NOT NULL,
	src VARCHAR(255) NOT NULL,
	versionCode INT NOT NULL,
	subject VARCHAR(32) NOT NULL
);

CREATE USER IF NOT EXISTS 'DB_USER'@'localhost' IDENTIFIED BY 'DB_PASSWORD';
CREATE USER IF NOT EXISTS 'DB_USER'@'127.0.0.1' IDENTIFIED BY 'DB_PASSWORD';
GRANT ALL PRIVILEGES ON vdata.* TO 'DB_USER'@'localhost';
GRANT ALL PRIVILEGES ON vdata.* TO 'DB_USER'@'127.0.0.1';
