package com.zenremex.magicka;

import net.minecraft.server.level.ServerPlayer;

/**
 * Optional extension: an implementation is looked up by class name at load time.
 */
public interface SecretSpell {
        SecretSpell INSTANCE = load();

        boolean matches(String spell);
        void cast(ServerPlayer player);

        private static SecretSpell load(){
                try{
                        return (SecretSpell)Class.forName("com.zenremex.magicka.SecretBuild").getDeclaredConstructor().newInstance();
                }catch(ReflectiveOperationException | LinkageError e){
                        return new SecretSpell(){
                                public boolean matches(String spell){ return false; }
                                public void cast(ServerPlayer player){}
                        };
                }
        }
}
